package com.cydelix.moe.posts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydelix.moe.AppTestCase;
import com.cydelix.moe.R;
import com.cydelix.moe.manager.UserManager;
import com.cydelix.moe.ui.activity.MainScrollableActivity;
import com.cydelix.moe.ui.activity.PostsDetailActivity;
import com.cydelix.moe.ui.model.PostsModel;
import com.ixtanix.library.manager.DamaiApi;
import com.ixtanix.library.manager.RequestManager;
import com.ixtanix.library.ui.dmrecyclerview.BaseRecycleAdapter;
import com.zhy.http.okhttp.ResponseDataListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the posts group: a post seeded on the server, opened from its home row. */
public abstract class PostsCase extends AppTestCase {

    /** A new author's post in the first tab; returns its id. */
    protected static String newPost(String title) throws Exception {
        return server.addPost(new JSONObject(server.addUser(newPhone(), "pw1234")).getString("uid"), "1", title, "body of " + title);
    }

    /** A PNG picture file of the given size. */
    protected static File picture(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The logged-in user posts with pictures (and an audio clip) through the app's upload call; returns the post id. */
    protected static String savePost(String title, File audio, File... pics) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("token", UserManager.getInstance().getToken());
        params.put("title", title);
        params.put("category_id", "1");
        params.put("audio_length", "3");
        Map<String, File> files = new HashMap<>();
        for (File pic : pics) {
            files.put(pic.getName(), pic);
        }
        final String[] id = new String[1];
        ResponseDataListener answer = new ResponseDataListener() {
            public void onFailed(String msg) {
                throw new AssertionError(msg);
            }

            public void onSuccess(Object o) throws JSONException {
                id[0] = ((JSONObject) o).getString("post_id");
            }
        };
        if (audio == null) {
            RequestManager.getInstance().startFormUploadFile(DamaiApi.API_SAVE_POST, params, "pics[]", files, answer);
        } else {
            RequestManager.getInstance().startFormUploadFile(DamaiApi.API_SAVE_POST, params, "pics[]", files, "audio", audio.getName(), audio, answer);
        }
        waitFor(new Condition() {
            public boolean holds() {
                return id[0] != null;
            }
        });
        return id[0];
    }

    /** The row at position, bound by the list's own adapter, as the list shows it. */
    protected static View row(View list, int position) {
        RecyclerView rv = list instanceof RecyclerView ? (RecyclerView) list
                : (RecyclerView) list.findViewById(R.id.customrecyclerview_recyclerview);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            RecyclerView.Adapter adapter = rv.getAdapter();
            holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    /** Home with the first tab's rows loaded. */
    protected MainScrollableActivity home() {
        final MainScrollableActivity home = launch();
        waitFor(new Condition() {
            public boolean holds() {
                RecyclerView rows = (RecyclerView) home.findViewById(R.id.rv_posts);
                return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
            }
        });
        return home;
    }

    /** Home, then the newest row of the first tab, clicked: the detail screen it opens. */
    protected PostsDetailActivity openNewest() {
        MainScrollableActivity home = home();
        row(home.findViewById(R.id.rv_posts), 0).performClick();
        return next(home, PostsDetailActivity.class);
    }

    /** The list's row count (a header included) reaches n. */
    protected static void waitRows(View list, final int n) {
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.customrecyclerview_recyclerview);
        waitFor(new Condition() {
            public boolean holds() {
                return rv.getAdapter().getItemCount() >= n;
            }
        });
    }

    /** Waits until the list shows n posts, none of them twice. */
    protected static void waitEachPostOnce(final RecyclerView rv, final int n) {
        waitFor(new Condition() {
            public boolean holds() {
                Set<String> titles = new HashSet<>();
                for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                    Object item = ((BaseRecycleAdapter) rv.getAdapter()).getItem(i);
                    if (item instanceof PostsModel) {
                        assertTrue(titles.add(((PostsModel) item).getTitle()));
                    }
                }
                return titles.size() == n;
            }
        });
    }

    /** Waits until the pull to refresh has ended, failed or not, and its answer has been handled. */
    protected static void waitEnded(final PtrFrameLayout refresh) {
        waitFor(new Condition() {
            public boolean holds() {
                return !refresh.isRefreshing() && !refresh.isAutoRefresh();
            }
        });
        settle();
    }

    /**
     * Pulls the list to refresh once with the server up and once with it down, then scrolls to its
     * end so that load more asks for the next page; returns the list's RecyclerView.
     */
    protected static RecyclerView refreshFailThenLoadMore(View list) throws Exception {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.customrecyclerview_recyclerview);
        PtrFrameLayout refresh = (PtrFrameLayout) list.findViewById(R.id.customrecyclerview_ptr);
        refresh.autoRefresh();
        waitEnded(refresh);
        serverDown();
        refresh.autoRefresh();
        waitEnded(refresh);
        serverUp();
        rv.smoothScrollBy(0, 50);
        settle();
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        return rv;
    }

    /** A detail screen opened by post id shows the post once cms.postInfo answers. */
    protected static void waitTitle(PostsDetailActivity detail, final String title) {
        final View list = detail.findViewById(R.id.dmrv_posts_detail);
        waitFor(new Condition() {
            public boolean holds() {
                return title.equals(((TextView) row(list, 0).findViewById(R.id.tv_posts_title)).getText().toString());
            }
        });
    }

    /** The title bar's "more" action, then the popup entry with the given id. */
    protected static void more(PostsDetailActivity detail, int entry) {
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.title_bar);
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }
}
