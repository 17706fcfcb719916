package com.evsario.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.evsario.R;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.UserChatSelectionFragment;
import com.evsario.ui.fragments.UserReportSelectionFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchShotTest extends ChatTestBase {
    static void shot(View v, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/chat-shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        seedWorld();
        HomeActivity home = openTeamTab(1);
        idle();
        shot(home.getWindow().getDecorView(), "chattab");
        clickRow((ListView) page(home, UserChatSelectionFragment.class).findViewById(R.id.listView), "general");
        ChatActivity chat = started(home, ChatActivity.class);
        waitFor(() -> chatAdapter(chat).getCount() == 20);
        idle();
        shot(chat.getWindow().getDecorView(), "chat");
        chat.findViewById(R.id.to_display_name).performClick();
        idle();
        shot(chat.getWindow().getDecorView(), "chatpanel");
        page(home, UserChatSelectionFragment.class).findViewById(R.id.channelButton).performClick();
        idle();
        Thread.sleep(500);
        idle();
        shot(home.getWindow().getDecorView(), "chattabpanel");
        pager(home).setCurrentItem(2);
        idle();
        shot(home.getWindow().getDecorView(), "reports");
    }
}
