// Stand-in for the Titanium SDK's native asset decoder, which no registry serves. It decodes
// nothing: it hands back the requested range of bytes as they are.
package org.appcelerator.titanium;

import java.util.Arrays;

public class TiVerify
{
	public static byte[] filterDataInRange(byte[] data, int start, int len) {
		return Arrays.copyOfRange(data, start, start + len);
	}
}
