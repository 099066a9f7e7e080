package com.example.asacpubliclibrary.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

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
    /**
     * Server path of the user's home folder. StandInServer.docid turns paths under it into docids,
     * and StandInServer.file turns them into the server's stored file.
     */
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
        // The login is awaited before anything else. A failure stores the message string, so the
        // cast below throws ClassCastException; a null message leaves got empty, and await keeps
        // waiting.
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
    public void multipartUploadJoinsThePartsOnTheServer() throws Exception {
        byte[] content = new byte[10000];
        // The fixed seed 7 gives the same 10000 bytes on every run, so a mismatch can be
        // reproduced.
        new Random(7).nextBytes(content);
        File local = new File(context.getCacheDir(), "数据.bin");
        Files.write(local.toPath(), content);
        UploadTaskData task = new UploadTaskData();
        UploadTaskRunner runner = new UploadTaskRunner(task, new UploadTaskDBHelper(context), context);
        runner.setListener(data -> {
            // Only states 3 and 5 are stored, so await returns at the first of them and skips
            // every other state. The assertion then demands 3.
            if (data.state == 3 || data.state == 5) {
                got.set(data.state);
            }
        });
        runner.start(StandInServer.docid(HOME + "/文档"), local, 2, 4096);
        assertEquals(3, await());
        // The server's stored file must match the local bytes exactly. The task's objectItem must
        // also carry the docid the server assigns to that path.
        assertArrayEquals(content, bytes(HOME + "/文档/数据.bin"));
        assertEquals(StandInServer.docid(HOME + "/文档/数据.bin"), task.objectItem.docid);
    }

    @Test
    public void serverErrorReachesTheCallbackWithCodeAndMessage() throws Exception {
        // A docid under the home folder with an id the server has no file for.
        String missing = StandInServer.docid(HOME) + "/0123456789abcdef";
        api.getFileInfo(missing, null, new ApiService.BeanCallback() {
            public void onSuccess(FileMetadata metadata) {
                got.set(metadata);
            }

            public void onFailure(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        });
        // ApiService hands the server's error to onFailure as a ConcreteInfo that holds both the
        // numeric code and the message text.
        ConcreteInfo loopj = (ConcreteInfo) await();
        assertEquals(404006, loopj.errorCode);
        assertEquals("文件或文件夹不存在", loopj.message);

        // The same missing docid goes through TransportClient, a second client, which must map the
        // server error into an equal ConcreteInfo.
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

    /**
     * waitFor polls until some callback has set got. getAndSet(null) then clears it, so the next
     * await sees only a newer result.
     */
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

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(StandInServer.file(path).toPath());
    }
}
