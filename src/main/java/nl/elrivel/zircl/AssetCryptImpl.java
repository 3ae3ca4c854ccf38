/*
 * Serves the app's script and property files from one static byte array, each file addressed by a
 * path-to-range table. Class loading builds the byte array first and then the unmodifiable table.
 * For each request, readAsset looks up the path, and filterDataInRange passes the whole array plus
 * that file's offset and length to a decoder class found by reflection. The bytes that come back
 * become the asset text. An unknown path returns null, and a decoder failure returns an empty
 * string.
 */
package nl.elrivel.zircl;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Implements the Kroll asset-reading hook, so the runtime can ask this class for bundled files by
 * relative path instead of reading them from the package.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	/**
	 * Immutable in practice: a start position and byte count inside assetsBytes, set once from the
	 * constant table.
	 */
	private static class Range {
		int offset;
		int length;

		public Range(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}

	/**
	 * ISO-8859-1 turns each char in the range 0 to 255 into exactly one byte. So the 603456-char
	 * string gives byte positions that match the char positions the table was laid out against.
	 */
	private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
	/**
	 * Declared after assetsBytes, so static initialisation fills the byte array before the table
	 * that indexes into it exists.
	 */
	private static final Map<String, Range> assets = initAssets();

	// Blank placeholder for the app's packed, encoded asset bytes, which are not in the sources.
	private static String initAssetsBytes() {
		return new String(new char[603456]);
	}

	/**
	 * The ranges are laid end to end: each offset equals the previous offset plus its length. For
	 * example, app.js covers 0 to 1008, which is exactly where alloy/backbone.js starts.
	 */
	private static Map<String, Range> initAssets() {
		Map<String, Range> assetsMap = new HashMap<String, Range>();
		
		// Keys are exact, case-sensitive relative paths with no leading slash. A request must
		// match one character for character or it gets null.
		assetsMap.put("app.js", new Range(0, 1008));
		assetsMap.put("alloy/backbone.js", new Range(1008, 16416));
		assetsMap.put("alloy/CFG.js", new Range(17424, 80));
		assetsMap.put("alloy/constants.js", new Range(17504, 4720));
		assetsMap.put("alloy/controllers/agenda.js", new Range(22224, 6768));
		assetsMap.put("alloy/controllers/agendaDetail.js", new Range(28992, 11984));
		assetsMap.put("alloy/controllers/agendaDetailBak.js", new Range(40976, 2672));
		assetsMap.put("alloy/controllers/BaseController.js", new Range(43648, 1584));
		assetsMap.put("alloy/controllers/bblist.js", new Range(45232, 5312));
		assetsMap.put("alloy/controllers/comment.js", new Range(50544, 7312));
		assetsMap.put("alloy/controllers/entry.js", new Range(57856, 6560));
		assetsMap.put("alloy/controllers/formComment.js", new Range(64416, 7792));
		assetsMap.put("alloy/controllers/formEntry.js", new Range(72208, 10032));
		assetsMap.put("alloy/controllers/formProfile.js", new Range(82240, 24464));
		assetsMap.put("alloy/controllers/formRsvp.js", new Range(106704, 9216));
		assetsMap.put("alloy/controllers/formTopic.js", new Range(115920, 8800));
		assetsMap.put("alloy/controllers/index.js", new Range(124720, 5360));
		assetsMap.put("alloy/controllers/login.js", new Range(130080, 8288));
		assetsMap.put("alloy/controllers/member.js", new Range(138368, 8112));
		assetsMap.put("alloy/controllers/memberDetail.js", new Range(146480, 10800));
		assetsMap.put("alloy/controllers/memo.js", new Range(157280, 4304));
		assetsMap.put("alloy/controllers/news.js", new Range(161584, 6720));
		assetsMap.put("alloy/controllers/newsDetail.js", new Range(168304, 8480));
		assetsMap.put("alloy/controllers/newsDetailBak.js", new Range(176784, 2656));
		assetsMap.put("alloy/controllers/pageWebDetail.js", new Range(179440, 2784));
		assetsMap.put("alloy/controllers/prayerDetail.js", new Range(182224, 3056));
		assetsMap.put("alloy/controllers/rowAgenda.js", new Range(185280, 1696));
		assetsMap.put("alloy/controllers/rowBblist.js", new Range(186976, 2320));
		assetsMap.put("alloy/controllers/rowComment.js", new Range(189296, 5232));
		assetsMap.put("alloy/controllers/rowEntry.js", new Range(194528, 4704));
		assetsMap.put("alloy/controllers/rowMember.js", new Range(199232, 1984));
		assetsMap.put("alloy/controllers/rowMemberPlain.js", new Range(201216, 1504));
		assetsMap.put("alloy/controllers/rowNews.js", new Range(202720, 1360));
		assetsMap.put("alloy/controllers/rowRsvp.js", new Range(204080, 1936));
		assetsMap.put("alloy/controllers/rowTopic.js", new Range(206016, 3664));
		assetsMap.put("alloy/controllers/topic.js", new Range(209680, 6032));
		assetsMap.put("alloy/controllers/topicDetail.js", new Range(215712, 8192));
		assetsMap.put("alloy/styles/agenda.js", new Range(223904, 10080));
		assetsMap.put("alloy/styles/agendaDetail.js", new Range(233984, 11520));
		assetsMap.put("alloy/styles/agendaDetailBak.js", new Range(245504, 32));
		assetsMap.put("alloy/styles/bblist.js", new Range(245536, 10096));
		assetsMap.put("alloy/styles/comment.js", new Range(255632, 9968));
		assetsMap.put("alloy/styles/entry.js", new Range(265600, 9968));
		assetsMap.put("alloy/styles/formComment.js", new Range(275568, 9872));
		assetsMap.put("alloy/styles/formEntry.js", new Range(285440, 9872));
		assetsMap.put("alloy/styles/formProfile.js", new Range(295312, 9872));
		assetsMap.put("alloy/styles/formRsvp.js", new Range(305184, 9872));
		assetsMap.put("alloy/styles/formTopic.js", new Range(315056, 9872));
		assetsMap.put("alloy/styles/index.js", new Range(324928, 10096));
		assetsMap.put("alloy/styles/login.js", new Range(335024, 10544));
		assetsMap.put("alloy/styles/member.js", new Range(345568, 9872));
		assetsMap.put("alloy/styles/memberDetail.js", new Range(355440, 9872));
		assetsMap.put("alloy/styles/memo.js", new Range(365312, 9872));
		assetsMap.put("alloy/styles/news.js", new Range(375184, 10096));
		assetsMap.put("alloy/styles/newsDetail.js", new Range(385280, 10512));
		assetsMap.put("alloy/styles/newsDetailBak.js", new Range(395792, 32));
		assetsMap.put("alloy/styles/pageWebDetail.js", new Range(395824, 9872));
		assetsMap.put("alloy/styles/prayerDetail.js", new Range(405696, 7600));
		assetsMap.put("alloy/styles/rowAgenda.js", new Range(413296, 10448));
		assetsMap.put("alloy/styles/rowBblist.js", new Range(423744, 10784));
		assetsMap.put("alloy/styles/rowComment.js", new Range(434528, 10608));
		assetsMap.put("alloy/styles/rowEntry.js", new Range(445136, 10800));
		assetsMap.put("alloy/styles/rowMember.js", new Range(455936, 10608));
		assetsMap.put("alloy/styles/rowMemberPlain.js", new Range(466544, 10304));
		assetsMap.put("alloy/styles/rowNews.js", new Range(476848, 9872));
		assetsMap.put("alloy/styles/rowRsvp.js", new Range(486720, 10592));
		assetsMap.put("alloy/styles/rowTopic.js", new Range(497312, 9872));
		assetsMap.put("alloy/styles/topic.js", new Range(507184, 9968));
		assetsMap.put("alloy/styles/topicDetail.js", new Range(517152, 10512));
		assetsMap.put("alloy/sync/localStorage.js", new Range(527664, 1120));
		assetsMap.put("alloy/sync/properties.js", new Range(528784, 1104));
		assetsMap.put("alloy/sync/sql.js", new Range(529888, 7008));
		assetsMap.put("alloy/underscore.js", new Range(536896, 13488));
		assetsMap.put("alloy/widget.js", new Range(550384, 800));
		assetsMap.put("alloy/widgets/nl.elrivel.slidemenu.widget/controllers/widget.js", new Range(551184, 4800));
		assetsMap.put("alloy/widgets/nl.elrivel.slidemenu.widget/styles/widget.js", new Range(555984, 10656));
		assetsMap.put("alloy.js", new Range(566640, 6016));
		assetsMap.put("xp.ui.js", new Range(572656, 1760));
		assetsMap.put("ti.cloud.js", new Range(574416, 28272));
		// The last range ends at 602688 + 768 = 603456, the full size of the blob. Any entry added
		// or resized must keep that total in step with initAssetsBytes.
		assetsMap.put("_app_props_.json", new Range(602688, 768));
		
		// Wrapped as unmodifiable so the shared static table can't be changed after class loading.
		return Collections.unmodifiableMap(assetsMap);
	}

	@Override
	public String readAsset(String path) {
		// An unknown or null-free miss simply yields null here, and the null is passed on to the
		// caller unchanged.
		Range assetRange = assets.get(path);
		String assetRead = null;
		if (assetRange != null) {
			// The bytes become text through the platform default charset. A decoder failure gives
			// an empty array, so the result is "" rather than null.
			assetRead = new String(filterDataInRange(assetsBytes, assetRange.offset, assetRange.length));
		}
		return assetRead;
	}
	
	// Decoding is delegated to TiVerify, looked up by reflection; failures yield an empty array.
	private static byte[] filterDataInRange(byte[] data, int start, int len)
	{
		byte[] filteredData;
		try {
			// The decoder class is looked up again on every asset read, with no cached Class or
			// Method.
			Class<?> c = Class.forName("org.appcelerator.titanium.TiVerify");
			// data.getClass() is byte[].class, so this matches a public method taking (byte[],
			// int, int).
			java.lang.reflect.Method m = c.getMethod("filterDataInRange", new Class[]{data.getClass(), int.class, int.class});
			// The Class object is passed as the receiver, which Method.invoke ignores when the
			// target method is static. The full array goes in, with the range chosen by start and
			// len.
			filteredData = (byte[])m.invoke(c, data, start, len);
		} catch (Exception e) {
			Log.e("AssetCryptImpl", "Unable to load asset data.", e);
			// Any reflective or decoding exception is logged and turned into an empty array, so no
			// exception reaches readAsset.
			filteredData = new byte[0];
		}
		return filteredData;
	}
}
