/*
 * Covers the node picker. MainActivity opens NodeActivity for a result, and a line picked by tap
 * or DPAD centre comes back with its host and name. MainActivity then shows the name and stores
 * the host both in preferences and in the application. Without a saved node list, the picker is
 * refused with a toast.
 */
package com.veldedex.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NodeTest extends AppTestBase {

    @Test
    public void pickedNodeIsSavedAndShown() {
        saveNodeList();
        MyApplication.getInstance().setServerConnected(true);
        MainActivity main = signedInMain("node@example.com", "t");
        main.findViewById(R.id.text_nodename).performClick();
        Intent request = nextStarted();
        assertEquals(NodeActivity.class.getName(), request.getComponent().getClassName());

        // Set before the picker is built so that the row shows 12ms.
        MyApplication.nodeMapPut("2", 12);
        NodeActivity nodes = Robolectric.buildActivity(NodeActivity.class, request).setup().get();
        ExpandableListView list = nodes.findViewById(R.id.expand_lv);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // In the expanded list, index 0 is the group header, so index 2 is the group's second
        // line.
        View row = list.getChildAt(2);
        assertEquals("Local B", ((TextView) row.findViewById(R.id.node_name)).getText().toString());
        assertEquals("12ms", ((TextView) row.findViewById(R.id.node_rtt)).getText().toString());
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(nodes).getResultCode());

        // The picker's result intent is handed back to MainActivity by hand, as the host would do
        // when the picker finishes.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(nodes).getResultIntent());
        assertEquals("Local B", ((TextView) main.findViewById(R.id.text_nodename)).getText().toString());
        assertEquals("127.0.0.2", prefs().get("nodehost", ""));
        assertEquals("127.0.0.2", MyApplication.getInstance().getVpnhost());
    }

    @Test
    public void dpadCentreOnTvPicksTheSelectedNode() {
        saveNodeList();
        NodeActivity nodes = Robolectric.buildActivity(NodeActivity.class).setup().get();
        ExpandableListView list = nodes.findViewById(R.id.expand_lv);
        list.expandGroup(1);
        list.requestFocus();
        // Selects the first line of group 1. Because ids are positions, the DPAD centre key
        // resolves to that line.
        list.setSelectedChild(1, 0, true);
        shadowOf(Looper.getMainLooper()).idle();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(Activity.RESULT_OK, shadowOf(nodes).getResultCode());
        assertEquals("127.0.0.3", shadowOf(nodes).getResultIntent().getStringExtra("host"));
        assertEquals("Backup C", shadowOf(nodes).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void serverListWithoutNodeListIsRefused() {
        // No node list is saved in this test, so asking for the server list is refused.
        MyApplication.getInstance().setServerConnected(true);
        MainActivity main = signedInMain("nolist@example.com", "t");
        main.clickSelectNode(null);
        assertEquals("Server list get fail,please check network connection", ShadowToast.getTextOfLatestToast());
    }
}
