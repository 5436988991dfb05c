package com.obdetro.reswizard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.PreviewBundleLoader;
import com.obdetro.reswizard.core.model.Package;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Hot update of a project's bundle from the update server, whole and as a patch. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateJobTest {
    private static final String ID = "shop_android";

    @Before
    public void setUp() {
        ResWizard.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static byte[] zip(String... nameAndText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                out.putNextEntry(new ZipEntry(nameAndText[i]));
                out.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String update(LocalServer server, JSONObject pack) throws Exception {
        server.serve("/qp", new JSONObject().put("packages", new JSONArray().put(pack)).toString().getBytes(StandardCharsets.UTF_8));
        ResWizard.getInstance().requestUpdate(server.url("/qp"));
        String bundle = PreviewBundleLoader.inst.getBizPath("shop");
        return bundle == null ? null : new String(Files.readAllBytes(new File(bundle).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newPackageIsLoadedThenPatched() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/shop-1.zip", zip("index.android.bundle", "v1", "img/a.png", "A"));
            assertEquals("v1", update(server, new JSONObject().put("packageId", ID).put("version", 1).put("url", server.url("/shop-1.zip"))));
            assertEquals(1, ResWizard.getInstance().getLoadedPackage(ID).isLoaded);

            server.serve("/shop-2.patch", zip("index.android.bundle", "v2"));
            assertEquals("v2", update(server, new JSONObject().put("packageId", ID).put("version", 2)
                    .put("patchBaseVersion", 1).put("url", server.url("/shop-2.patch"))));
            Package loaded = ResWizard.getInstance().getLoadedPackage(ID);
            assertEquals(2, loaded.version);
            assertEquals("A", new String(Files.readAllBytes(new File(loaded.path, "img/a.png").toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void packageWithWrongChecksumIsNotLoaded() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.serve("/shop-1.zip", zip("index.android.bundle", "v1"));
            update(server, new JSONObject().put("packageId", "other_android").put("version", 1)
                    .put("md5", "00000000000000000000000000000000").put("url", server.url("/shop-1.zip")));
            assertNull(ResWizard.getInstance().getLoadedPackage("other_android"));
        }
    }
}
