// Stand-in for the Titanium SDK's KrollAssetHelper, which no registry serves: only the interface
// that AssetCryptImpl implements and the host calls.
package org.appcelerator.kroll.util;

public class KrollAssetHelper
{
	public interface AssetCrypt {
		String readAsset(String path);
	}
}
