package com.evsafen.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The downloads file preview rests on: a complete body ends up in the file (reported with
 * progress), an HTTP error is failure 12 and leaves no file behind.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadToolTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok.bin", exchange -> {
            byte[] body = new byte[20000];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.bin", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void download_writesTheWholeBody_orReportsARequestFailureWithoutAFile() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File ok = new File(dir, "ok.bin");
        CompletableFuture<String> okResult = new CompletableFuture<>();
        long[] lastProgress = new long[1];
        DownloadTool.getInstance().download(base + "/ok.bin", ok, listener(okResult, lastProgress), true);
        assertEquals("success", okResult.get(5, TimeUnit.SECONDS));
        assertEquals(20000, ok.length());
        assertEquals(20000, lastProgress[0]);
        assertFalse(new File(dir, "ok.bin.tmp").exists());

        File missing = new File(dir, "missing.bin");
        CompletableFuture<String> missingResult = new CompletableFuture<>();
        DownloadTool.getInstance().download(base + "/missing.bin", missing, listener(missingResult, new long[1]));
        assertEquals("failed:12", missingResult.get(5, TimeUnit.SECONDS));
        assertFalse(missing.exists());
    }

    private static DownloadTool.OnDownloadListener listener(CompletableFuture<String> result, long[] progress) {
        return new DownloadTool.OnDownloadListener() {
            @Override
            public void onSuccess(File file) {
                result.complete("success");
            }

            @Override
            public void onFailed(int code, String message, Exception e) {
                result.complete("failed:" + code);
            }

            @Override
            public void onDownloading(long downloadSize, long totalSize) {
                progress[0] = downloadSize;
            }
        };
    }
}
