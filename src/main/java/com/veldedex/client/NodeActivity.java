/*
 * Shows a two-level picker of nodes and returns the chosen line to the caller. onCreate reads JSON
 * saved under "nodejson" in the SPUtil store, parses it with Gson into NodeBean, and fills two
 * parallel lists: one of group names and one of per-group line lists. It then hands both lists to
 * NodeAdapter. A selection listener records the focused row's id. A D-pad center press turns that
 * id into a group and child position, returns the matching LineBean's host and name with
 * RESULT_OK, and finishes. A background thread waits three seconds, then toggles group 0 on the UI
 * thread.
 */
package com.veldedex.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.veldedex.client.adapter.NodeAdapter;
import com.veldedex.client.bean.NodeBean;
import com.veldedex.client.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class NodeActivity extends AppCompatActivity {
    private ExpandableListView mExpandableListView;
    /**
     * Group titles, one per NodeBean data entry; index i here matches index i of mItemList.
     */
    private ArrayList<String> mGroup;
    /**
     * Child rows per group, in the same order as mGroup, so a group and child position from the
     * list resolve directly to a LineBean.
     */
    private ArrayList<List<NodeBean.DataBean.LineBean>> mItemList;
    private SPUtil mSPUtil;
    /**
     * Last id reported by the selection listener, read later as a packed list position; it stays 0
     * until something is selected.
     */
    private long select_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node);

        mSPUtil = new SPUtil(this, "veldedex");
        // The list content comes only from JSON saved earlier under this key; nothing is fetched
        // here.
        String nodejson = mSPUtil.get("nodejson", "").toString().trim();

        mGroup = new ArrayList<>();
        mItemList = new ArrayList<>();
        NodeBean nodeObj = new Gson().fromJson(nodejson, NodeBean.class);
        List<NodeBean.DataBean> data = nodeObj.getData();
        // Each data entry becomes one group: its name is the header and its line list supplies the
        // children.
        for (int i=0;i<data.size();i++) {
            mGroup.add(data.get(i).getName());
            List<NodeBean.DataBean.LineBean> line = data.get(i).getLine();
            mItemList.add(line);
        }

        mExpandableListView = findViewById(R.id.expand_lv);

        // Selection follows key or D-pad focus, so this tracks the row that the center key acts on
        // below.
        mExpandableListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                select_id = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mExpandableListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // getPackedPositionChild returns -1 for a group header, so a center press on a
                    // header fails the check and only a child row produces a result.
                    int groupPosition = ExpandableListView.getPackedPositionGroup(select_id);
                    int childPosition = ExpandableListView.getPackedPositionChild(select_id);
                    // Zero, the initial value, is rejected, so a press before any selection does
                    // nothing.
                    if (select_id!=0 && groupPosition >= 0 && childPosition >= 0) {
                        NodeBean.DataBean.LineBean lineObj = mItemList.get(groupPosition).get(childPosition);
                        Intent intent = new Intent();
                        intent.putExtra("host", lineObj.getHost());
                        intent.putExtra("name", lineObj.getName());
                        // The caller receives the chosen line's host and name as extras with
                        // RESULT_OK.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                // Returning false leaves the key unconsumed, so the list's own key handling still
                // runs after this.
                return false;
            }
        });

        // Runs after the lists are filled because the adapter is given these same list objects.
        initData();

        // Pauses 3000 ms off the UI thread, then toggles group 0 on the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Either branch toggles group 0 twice, so it ends in the state it started
                        // in, e.g. expanded, collapsed, expanded.
                        if (mExpandableListView.isGroupExpanded(0)) {
                            mExpandableListView.collapseGroup(0);
                            mExpandableListView.expandGroup(0);
                        } else {
                            mExpandableListView.expandGroup(0);
                            mExpandableListView.collapseGroup(0);
                        }
                    }
                });

            }
        }.start();
    }

    private void initData() {
        // onCreate already runs on the UI thread, so runOnUiThread executes this at once instead
        // of queuing it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NodeAdapter adapter = new NodeAdapter(NodeActivity.this, mGroup, mItemList);
                mExpandableListView.setAdapter(adapter);
            }
        });

    }

    public void showPayment() {
        // Request code 1 identifies the BuyActivity result when it is delivered back to this
        // activity.
        Intent intent = new Intent(this, BuyActivity.class);
        startActivityForResult(intent, 1);
    }

    public void showNormalDialog(){
        // OK opens the payment screen through showPayment; Close has an empty handler, so the
        // dialog only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Prompt");
        builder.setMessage("to payment?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showPayment();
            }
        });
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // 显示
        builder.show();
    }


}
