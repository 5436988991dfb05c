package com.garronix.im.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Rules the IM jobs rest on: jid parts, the message body markup and unique file names.
 */
@RunWith(RobolectricTestRunner.class)
public class ImTextRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void jidSplitsIntoLocalDomainAndResource() {
        String jid = "alice@chat.example/V[1]_P";
        assertEquals("alice@chat.example", BtalkStringUtils.parseBareJid(jid));
        assertEquals("alice", BtalkStringUtils.parseLocalpart(jid));
        assertEquals("chat.example", BtalkStringUtils.parseDomain(jid));
        assertEquals("V[1]_P", BtalkStringUtils.parseResource(jid));
        assertEquals("", BtalkStringUtils.parseResource("alice"));
        assertEquals("https://file-api.example/file/a.png", BtalkStringUtils.addFilePathDomain("file/a.png"));
        assertEquals("https://x.example/a.png", BtalkStringUtils.addFilePathDomain("https://x.example/a.png"));
    }

    @Test
    public void bodyObjectsAreParsedAndShownByKind() {
        String body = "see " + ChatTextHelper.textToImgHtml("file:///tmp/a.jpg", 120, 80) + " and "
                + ChatTextHelper.textToUrl("https://x.example");
        List<Map<String, String>> objs = ChatTextHelper.getObjList(body);
        assertEquals(2, objs.size());
        assertEquals("image", objs.get(0).get("type"));
        assertEquals("file:///tmp/a.jpg", objs.get(0).get("value"));
        assertEquals(" width=120 height=80", objs.get(0).get("extra"));
        assertTrue(ChatTextHelper.isTextMsgBodyContainImage(body));
        assertEquals("see [图片] and https://x.example", ChatTextHelper.showContentType(body, 1));
        assertEquals("[语音]", ChatTextHelper.showContentType("{}", 2));
        assertFalse(ChatTextHelper.isTextMsgBodyContainImage("plain text"));
    }

    @Test
    public void aNameHeldByAnotherFileGetsTheNextFreeNumber() throws Exception {
        File dir = folder.newFolder("downloads");
        FileUtils.writeToFile("old", new File(dir, "a.txt"), true);
        FileUtils.writeToFile("older", new File(dir, "a(1).txt"), true);
        File src = folder.newFile("src.txt");
        FileUtils.writeToFile("new", src, true);

        assertEquals("a(2).txt", FileUtils.renameFileIfExist(src.getPath(), dir.getPath(), "a.txt"));
        // the same content already there keeps its name
        assertEquals("a.txt", FileUtils.getFileNameByMd5(FileUtils.fileToMD5(new File(dir, "a.txt")), dir.getPath(), "a.txt"));
        assertEquals("b.txt", FileUtils.renameFileIfExist(src.getPath(), dir.getPath(), "b.txt"));
    }
}
