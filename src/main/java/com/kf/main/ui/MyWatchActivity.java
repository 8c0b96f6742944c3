/*
 * Lists the game servers the user watches, taken from GameServerData.getMyWatchGameServerList().
 * The adapter is built on the first onResume. Later resumes and each
 * "com.kf.main.handler.downhandler" broadcast push the current list into it and hide the ListView
 * while that list is empty. The receiver checks for a null adapter, so broadcasts that arrive
 * between onCreate and the first onResume change nothing.
 */
package com.kf.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.kf.main.R;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.ui.adapter.MyWatchAdapter;
import com.kf.main.utils.UMengUtils;

/**
 * 关注的游戏
 */
public class MyWatchActivity extends BaseActivity {
    /**
     * Null until the first onResume; the receiver uses this to tell whether there is anything to
     * refresh yet.
     */
    private MyWatchAdapter adapter = null;
    private ListView lvMyWatchGameServerList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_watch);
        this.lvMyWatchGameServerList = (ListView) findViewById(R.id.lvMyWatchGameServerList);

        this.registerCOBroadcast("com.kf.main.handler.downhandler", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Skipped while isFingerDown() returns true, so that broadcast leaves the list as
                // it was until the next broadcast or resume.
                if(adapter != null && !isFingerDown()){
                    adapter.notifyDataSetChanged(GameServerData.getMyWatchGameServerList());
                    if(GameServerData.getMyWatchGameServerList().size() == 0) {
                        lvMyWatchGameServerList.setVisibility(View.GONE);
                    }else {
                        lvMyWatchGameServerList.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(adapter == null) {
            adapter = new MyWatchAdapter(GameServerData.getMyWatchGameServerList());
            lvMyWatchGameServerList.setAdapter(adapter);
            if(GameServerData.getMyWatchGameServerList().size() == 0) {
                lvMyWatchGameServerList.setVisibility(View.GONE);
            }else {
                lvMyWatchGameServerList.setVisibility(View.VISIBLE);
            }
        }else {
            // Later resumes refresh the data and the list's visibility, as the broadcast does.
            adapter.notifyDataSetChanged(GameServerData.getMyWatchGameServerList());
            lvMyWatchGameServerList.setVisibility(GameServerData.getMyWatchGameServerList().size() == 0 ? View.GONE : View.VISIBLE);
        }
        // Logged on every resume, not only the first.
        UMengUtils.onEvent(R.string.statistics_my_attention);
    }

    @Override
    public void onClickBackBtn(View view) {
        this.finish();
    }


}
