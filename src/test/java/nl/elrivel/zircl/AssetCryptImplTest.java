/*
 * Checks AssetCryptImpl against the stub TiVerify, which returns bytes unchanged: known paths read
 * to fixed lengths, an unknown path reads null, and a known path reads an empty string when
 * TiVerify cannot be loaded. The last test builds a child class loader that defines AssetCryptImpl
 * again, so that its class lookups pass through the override.
 */
package nl.elrivel.zircl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.net.URLClassLoader;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;

public class AssetCryptImplTest
{
	private final KrollAssetHelper.AssetCrypt assetCrypt = new AssetCryptImpl();

	@Test
	public void readsEachAssetWithItsRangesLength() {
		assertEquals(1008, assetCrypt.readAsset("app.js").length());
		assertEquals(768, assetCrypt.readAsset("_app_props_.json").length());
	}

	@Test
	public void pathNotInTableReadsNull() {
		assertNull(assetCrypt.readAsset("nothing.js"));
	}

	@Test
	public void missingDecoderReadsEmpty() throws Exception {
		final String implName = AssetCryptImpl.class.getName();
		URL classes = AssetCryptImpl.class.getProtectionDomain().getCodeSource().getLocation();
		// Defines AssetCryptImpl itself, so that its lookup of TiVerify comes here, and refuses TiVerify.
		ClassLoader loader = new URLClassLoader(new URL[]{classes}, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.equals("org.appcelerator.titanium.TiVerify")) {
					throw new ClassNotFoundException(name);
				}
				// startsWith also matches nested classes named implName plus "$...", so they are
				// defined by this loader too.
				if (name.startsWith(implName)) {
					// Reuses a class this loader already defined, because defining the same name
					// twice in one loader throws LinkageError.
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
				return super.loadClass(name, resolve);
			}
		};
		// The cast works because the interface comes from the parent loader, which the test class
		// shares.
		KrollAssetHelper.AssetCrypt failing = (KrollAssetHelper.AssetCrypt) loader.loadClass(implName).getDeclaredConstructor().newInstance();
		assertEquals("", failing.readAsset("app.js"));
	}
}
