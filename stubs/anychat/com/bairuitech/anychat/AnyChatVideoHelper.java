// Stand-in for the AnyChat video-call SDK (com.bairuitech.anychat): binds display surfaces to the
// users whose video they show. No video is drawn.
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class AnyChatVideoHelper {
    private final List<SurfaceHolder> holders = new ArrayList<>();
    private final List<Integer> users = new ArrayList<>();

    public int bindVideo(SurfaceHolder holder) {
        holders.add(holder);
        users.add(0);
        return holders.size() - 1;
    }

    public void SetVideoUser(int index, int userId) {
        users.set(index, userId);
    }
}
