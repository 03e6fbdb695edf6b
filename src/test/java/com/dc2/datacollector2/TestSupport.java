package com.dc2.datacollector2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dc2.datacollector2.Activities.DataWithListActivity;
import com.dc2.datacollector2.Activities.TablesActivity;
import com.dc2.datacollector2.Fragments.DataAddFragment;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the platform and the user would do around the app under Robolectric. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the manifest's content providers, as the platform does at process start. */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        ProviderInfo[] providers = context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher would. */
    @SuppressWarnings("unchecked")
    public static Activity startApp() throws Exception {
        installProviders();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        ResolveInfo launcher = context().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(context(), launcher.activityInfo.name);
        return start((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), main);
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle();
        return controller.get();
    }

    /** Follows the activity's last startActivity into a new activity of that class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected a start of " + expected.getSimpleName() + ", got " + next);
        }
        return start(expected, next);
    }

    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Gives the sign-in stand-in an account and signs it in. */
    public static String signIn(String email) {
        String uid = unique("uid");
        FirebaseAuth.getInstance().addAccount(uid, email, "secret");
        Task<?> task = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret");
        idle();
        if (!task.isSuccessful()) throw new AssertionError("sign-in failed");
        return uid;
    }

    /** Stores a document at "collection/.../id" in the Firestore stand-in. */
    public static void store(String path, Map<String, Object> data) {
        int slash = path.lastIndexOf('/');
        FirebaseFirestore.getInstance().collection(path.substring(0, slash)).document(path.substring(slash + 1)).set(data);
    }

    public static List<DocumentSnapshot> read(String collectionPath) {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(collectionPath).get();
        idle();
        return task.getResult().getDocuments();
    }

    /** Map of key, value, key, value... */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A map keyed "0", "1", … as the table settings store fields. */
    public static Map<String, Object> indexed(Object... items) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            map.put(String.valueOf(i), items[i]);
        }
        return map;
    }

    /** A field's settings: name, type, size and any other key, value pairs. */
    public static Map<String, Object> field(String name, String type, Object... more) {
        Map<String, Object> field = map(more);
        field.put("name", name);
        field.put("type", type);
        field.putIfAbsent("size", 30);
        return field;
    }

    /** The predefined fields that every table has: utilizador, data hora, ordenar. */
    public static Map<String, Object> predefined(Object... firstFieldExtras) {
        Map<String, Object> user = field("utilizador", "Texto", firstFieldExtras);
        return indexed(user, field("data hora", "Data"), field("ordenar", "Texto"));
    }

    public static Map<String, Object> table(String name, Map<String, Object> fields, Map<String, Object> predefinedFields) {
        return map("name", name, "fieldsCounter", fields.size(), "hasHeader", false, "fields", fields, "predefinedFields", predefinedFields);
    }

    /** Opens the folder's only table from the tables screen, as a user does. */
    public static DataWithListActivity openTable(String uid, Map<String, Object> settings) throws Exception {
        store("Users/" + uid + "/Documents/d1/Tables/t1", settings);
        installProviders();
        Activity tables = start(TablesActivity.class, new Intent().putExtra("DOCUMENT_ID", "d1").putExtra("USER_UID", uid));
        row(list(tables, R.id.documentsList, 1), 0).findViewById(R.id.xCard).performClick();
        return follow(tables, DataWithListActivity.class);
    }

    public static String dataPath(String uid) {
        return "Users/" + uid + "/Documents/d1/Tables/t1/Data";
    }

    public static DataAddFragment form(FragmentActivity screen) {
        return (DataAddFragment) screen.getSupportFragmentManager().findFragmentById(R.id.framelayoutLista);
    }

    /** Runs the main looper until the condition holds, letting background paging work go on. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The RecyclerView once its adapter holds at least count rows. */
    public static RecyclerView list(Activity screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        return list;
    }

    /** The row at the position, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A user's pull-down: the spinner shows and the layout's refresh listener runs. */
    public static void swipe(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The dialog shown last, and its message. */
    public static Dialog latestDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog shows");
        if (message != null) {
            TextView shown = dialog.findViewById(android.R.id.message);
            if (!message.equals(shown.getText().toString())) throw new AssertionError("dialog says " + shown.getText());
        }
        return dialog;
    }

    /** The texts of every TextView below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
