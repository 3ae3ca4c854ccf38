// Plays the host's part (the Titanium SDK's KrollAssetHelper): reads each asset path given on
// the command line through AssetCryptImpl and prints how many chars came back.
import nl.elrivel.zircl.AssetCryptImpl;

import org.appcelerator.kroll.util.KrollAssetHelper;

public class ReadAssets
{
	public static void main(String[] args) {
		KrollAssetHelper.AssetCrypt assetCrypt = new AssetCryptImpl();
		for (String path : args) {
			String asset = assetCrypt.readAsset(path);
			// A path that is not in the asset table reads as null, which this reports.
			if (asset == null) {
				System.out.println(path + ": no such asset");
			} else {
				System.out.println(path + ": " + asset.length() + " chars");
			}
		}
	}
}
