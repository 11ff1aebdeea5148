package com.ralvetec.tiantian;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Test
	public void probe() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo own = pm.getPackageInfo("com.ralvetec.tiantian", PackageManager.GET_SIGNATURES);
		System.out.println("PROBE own.signatures=" + Arrays.toString(own.signatures) + " sourceDir=" + own.applicationInfo.sourceDir + " vn=" + own.versionName);
		PackageInfo own2 = pm.getPackageInfo("com.ralvetec.tiantian", PackageManager.GET_SIGNING_CERTIFICATES);
		System.out.println("PROBE own.signingInfo=" + own2.signingInfo);
		for (String p : new String[] { "/tmp/rx10/v2.apk" }) {
			try {
				PackageInfo a = pm.getPackageArchiveInfo(p, PackageManager.GET_SIGNATURES);
				System.out.println("PROBE " + p + " -> " + (a == null ? "null" : a.packageName + " vn=" + a.versionName + " sig=" + Arrays.toString(a.signatures)));
				android.content.pm.parsing.result.ParseTypeImpl in = android.content.pm.parsing.result.ParseTypeImpl.forDefaultParsing();
				for (int v = 1; v <= 2; v++) {
					android.content.pm.parsing.result.ParseResult<?> r = android.util.apk.ApkSignatureVerifier.verify(in.reset(), p, v);
					System.out.println("PROBE verify min=" + v + " err=" + r.isError() + " " + r.getErrorCode() + " " + r.getErrorMessage() + " " + r.getException());
					if (r.getException() != null) r.getException().printStackTrace(System.out);
				}
			} catch (Throwable t) {
				System.out.println("PROBE " + p + " threw " + t);
				t.printStackTrace(System.out);
			}
		}
	}
}
