package com.veldedex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.veldedex.client.utils.AESUtil;
import com.veldedex.client.utils.Common;
import com.veldedex.client.utils.MD5Util;

import org.junit.Test;

public class UtilsTest extends AppTestBase {

    @Test
    public void aesGivesBackTheTextOnlyWithItsKey() {
        String sealed = AESUtil.encrypt("veldedex", "pa55 wörd");
        assertNotEquals("pa55 wörd", sealed);
        assertEquals("pa55 wörd", AESUtil.decrypt("veldedex", sealed));
        assertEquals("", AESUtil.decrypt("other", sealed));
        assertEquals("", AESUtil.decrypt("veldedex", "not base64 at all"));
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.digest("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.digest(""));
    }

    @Test
    public void msgReplaceMasksAddressesAndServerNames() {
        assertEquals("Failed to connect to *.*.*/*.*.*.*:443 and *.*.*:1443",
                Common.MsgReplace("Failed to connect to www.api-host.example/203.0.113.10:443 and mirror.example:1443"));
    }
}
