package com.example.asacpubliclibrary.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.FileInfo;
import com.example.asacpubliclibrary.bean.FileMetadata;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.db.UploadTaskDBHelper;
import com.lanmeto.anyshare.transport.logic.UploadTaskRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The client library's jobs through its own client classes against the stand-in server, as the
 * app calls them (no screens): each callback's answer is checked against the server's data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {
    private static final String HOME = "users/zhangsan";
    private Context context;
    private AuthInfoNew auth;
    private ApiService api;
    /** What the last callback handed over: its value, or the ConcreteInfo of a failure. */
    private final AtomicReference<Object> got = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the task database lives there
        StandInServer.configure(context);
        new AuthClient(context, "127.0.0.1", "9998").login("zhangsan", "secret", null, context, authCallback());
        auth = (AuthInfoNew) await();
        PreferenceHelper.setUserId(context, auth.mUserid);
        PreferenceHelper.setTokenId(context, auth.mTokenid);
        api = new ApiService(context, auth.mUserid, auth.mTokenid, "127.0.0.1", "9998", "9123");
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
    }

    @Test
    public void loginSendsTheRsaSealedPasswordAndGetsTheServersToken() throws Exception {
        JSONObject state = StandInServer.state();
        assertEquals(state.getJSONObject("users").getString("zhangsan"), auth.mUserid);
        assertEquals("zhangsan", state.getJSONObject("tokens").getJSONObject(auth.mTokenid).getString("account"));

        new AuthClient(context, "127.0.0.1", "9998").login("nobody", "secret", null, context, authCallback());
        assertEquals(401003, new JSONObject((String) await()).getInt("errcode"));
    }

    @Test
    public void entryDocsAndFolderListing() throws Exception {
        api.loadEntryDocs(new ApiService.FileListCallback() {
            public void onListLoaded(ArrayList<ANObjectItem> items, String docInfos) {
                got.set(items);
            }

            public void onListError(Exception e, ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        });
        ArrayList<String> entries = new ArrayList<>();
        for (Object item : (ArrayList<?>) await()) {
            entries.add(((ANObjectItem) item).doctype + ":" + ((ANObjectItem) item).docname);
        }
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("userdoc:张三", "groupdoc:研发部", "sharedoc:李四/共享资料")));

        api.listFolder(StandInServer.docid(HOME), "asc", "name", folderCallback());
        ArrayList<String> names = new ArrayList<>();
        for (Object info : (ArrayList<?>) await()) {
            assertEquals(-1, ((FileInfo) info).size);
            names.add(((FileInfo) info).name);
        }
        String[] onDisk = StandInServer.file(HOME).list();
        Arrays.sort(onDisk);
        assertEquals(Arrays.asList(onDisk), names);

        api.listFolder(StandInServer.docid(HOME + "/文档"), "asc", "name", folderCallback());
        FileInfo file = (FileInfo) ((ArrayList<?>) await()).get(0);
        assertEquals("欢迎.txt", file.name);
        assertEquals(doc(HOME + "/文档/欢迎.txt").getString("rev"), file.rev);
    }

    @Test
    public void multipartUploadJoinsThePartsOnTheServer() throws Exception {
        byte[] content = new byte[10000];
        new Random(7).nextBytes(content);
        File local = new File(context.getCacheDir(), "数据.bin");
        Files.write(local.toPath(), content);
        UploadTaskData task = new UploadTaskData();
        UploadTaskRunner runner = new UploadTaskRunner(task, new UploadTaskDBHelper(context), context);
        runner.setListener(data -> {
            if (data.state == 3 || data.state == 5) {
                got.set(data.state);
            }
        });
        runner.start(StandInServer.docid(HOME + "/文档"), local, 2, 4096);
        assertEquals(3, await());
        assertArrayEquals(content, bytes(HOME + "/文档/数据.bin"));
        assertEquals(StandInServer.docid(HOME + "/文档/数据.bin"), task.objectItem.docid);
    }

    @Test
    public void serverErrorReachesTheCallbackWithCodeAndMessage() throws Exception {
        String missing = StandInServer.docid(HOME) + "/0123456789abcdef";
        api.getFileInfo(missing, null, new ApiService.BeanCallback() {
            public void onSuccess(FileMetadata metadata) {
                got.set(metadata);
            }

            public void onFailure(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        });
        ConcreteInfo loopj = (ConcreteInfo) await();
        assertEquals(404006, loopj.errorCode);
        assertEquals("文件或文件夹不存在", loopj.message);

        TransportClient transport = new TransportClient(context, auth.mUserid, auth.mTokenid, "127.0.0.1", "9998", "9123");
        transport.requestDownloadUrl(missing, new TransportClient.BaseCallback() {
            public void onFinish() {
                got.set("finished");
            }

            public void onError(Exception e, ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        });
        ConcreteInfo xutils = (ConcreteInfo) await();
        assertEquals(404006, xutils.errorCode);
        assertEquals("文件或文件夹不存在", xutils.message);
    }

    private Object await() throws Exception {
        StandInServer.waitFor(() -> got.get() != null);
        return got.getAndSet(null);
    }

    private AuthClient.AuthInfoCallback authCallback() {
        return new AuthClient.AuthInfoCallback() {
            public void onSuccess(AuthInfoNew authInfo) {
                got.set(authInfo);
            }

            public void onFailure(Exception error, String msg) {
                got.set(msg);
            }
        };
    }

    private ApiService.FolderListCallback folderCallback() {
        return new ApiService.FolderListCallback() {
            public void onFileListLoaded(ArrayList<FileInfo> list) {
                got.set(list);
            }

            public void onFileListError(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        };
    }

    /** The server's metadata of the document at a path under its files folder. */
    private static JSONObject doc(String path) throws Exception {
        return StandInServer.state().getJSONObject("docs").getJSONObject(StandInServer.docid(path));
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(StandInServer.file(path).toPath());
    }
}
