package com.example.asacpubliclibrary.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.FileInfo;
import com.example.asacpubliclibrary.bean.FileMetadata;
import com.example.asacpubliclibrary.bean.QuotaInfo;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.bean.search.SearchResult;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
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
    public void createRenameDelete() throws Exception {
        api.applyDocName(StandInServer.docid(HOME), "报告", 2, new ApiService.TextCallback() {
            public void onCreateSuccess(String responseContent) {
                got.set(responseContent);
            }

            public void onCreateError(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        });
        String created = new JSONObject((String) await()).getString("docid");
        assertTrue(StandInServer.file(HOME + "/报告").isDirectory());

        api.applyDocName(created, "周报", 1, new ApiService.StringCallback() {
            public void onSuccess(String result) {
                got.set("renamed");
            }

            public void onFailure(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        });
        assertEquals("renamed", await());
        assertTrue(StandInServer.file(HOME + "/周报").isDirectory());
        assertFalse(StandInServer.file(HOME + "/报告").exists());

        api.deleteDoc(StandInServer.docid(HOME + "/周报"), new ApiService.VoidCallback() {
            public void onSuccess() {
                got.set("deleted");
            }

            public void onFailure(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        });
        assertEquals("deleted", await());
        assertFalse(StandInServer.file(HOME + "/周报").exists());
    }

    @Test
    public void copyAndMoveWithSameNameClash() throws Exception {
        String file = StandInServer.docid(HOME + "/文档/欢迎.txt");
        String pictures = StandInServer.docid(HOME + "/图片");
        api.copy(file, pictures, 2, new ApiService.DocIdCallback() {
            public void onSuccess(String docId, String name) {
                got.set(name);
            }

            public void onFailure(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        });
        assertEquals("欢迎.txt", await());
        assertTrue(StandInServer.file(HOME + "/文档/欢迎.txt").isFile());

        api.transfer(file, pictures, 1, moveCallback());
        ConcreteInfo clash = (ConcreteInfo) await();
        assertEquals(403039, clash.errorCode);
        assertEquals("已存在同名对象", clash.message);

        api.transfer(file, pictures, 2, moveCallback());
        assertEquals("欢迎(1).txt", await());
        assertFalse(StandInServer.file(HOME + "/文档/欢迎.txt").exists());
        assertArrayEquals(bytes(HOME + "/图片/欢迎.txt"), bytes(HOME + "/图片/欢迎(1).txt"));
    }

    @Test
    public void downloadFinishesWhenTheServersBytesAreOnDisk() throws Exception {
        File target = new File(context.getCacheDir(), "示例.png");
        byte[] server = bytes(HOME + "/图片/示例.png");
        new TransportClient(context, auth.mUserid, auth.mTokenid, "127.0.0.1", "9998", "9123")
                .downloadFile(StandInServer.docid(HOME + "/图片/示例.png"), target.getPath(), new TransportClient.DownloadCallback() {
                    public void onStart() {
                        got.set(target.length() == server.length ? "finished" : "finished early");
                    }

                    public void onError(Exception e, ConcreteInfo errorInfo) {
                        got.set(errorInfo);
                    }

                    public void onProgress(long loadedSize, long totalSize, String filePath) {
                    }
                });
        assertEquals("finished", await());
        assertArrayEquals(server, Files.readAllBytes(target.toPath()));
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
    public void linkOpenSetClose() throws Exception {
        String docid = StandInServer.docid(HOME + "/文档/欢迎.txt");
        LinkClient links = new LinkClient(context, auth.mUserid, auth.mTokenid, "127.0.0.1", "9998", "9123");
        links.openLink(docid, linkCallback());
        LinkInfo opened = (LinkInfo) await();
        JSONObject link = StandInServer.state().getJSONObject("links").getJSONObject(docid);
        assertEquals("http://127.0.0.1:9998/link/" + link.getString("link"), opened.getLink());

        long endTime = (System.currentTimeMillis() + 86400000L) * 1000;
        links.setLinkConfig(docid, true, endTime, 1, linkCallback());
        assertEquals(1, ((LinkInfo) await()).getPerm());
        link = StandInServer.state().getJSONObject("links").getJSONObject(docid);
        assertEquals(1, link.getInt("perm"));
        assertEquals(endTime, link.getLong("endtime"));

        links.closeLink(docid, new LinkClient.CloseCallback() {
            public void onSuccess(LinkInfo linkInfo) {
                got.set(linkInfo);
            }

            public void onFailure(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        });
        assertFalse(((LinkInfo) await()).getIsOpen());
        assertFalse(StandInServer.state().getJSONObject("links").has(docid));
    }

    @Test
    public void quotaSumsTheUsersLibraries() throws Exception {
        new QuotaClient(context, auth.mUserid, auth.mTokenid, "127.0.0.1", "9998", "9123")
                .requestQuota(new QuotaClient.QuotaCallback() {
                    public void onQuota(QuotaInfo quotaInfo) {
                        got.set(quotaInfo);
                    }

                    public void onError(Exception e, String msg) {
                        got.set(msg);
                    }
                });
        QuotaInfo quota = (QuotaInfo) await();
        assertEquals(size(StandInServer.file(HOME)) + size(StandInServer.file("groups/研发部")), quota.used);
        assertEquals(10737418240L + 21474836480L, quota.quota);
    }

    @Test
    public void searchFindsNamesWithHighlighting() throws Exception {
        new SearchClient(context, auth.mUserid, auth.mTokenid, "127.0.0.1", "9998", "9123")
                .search(null, 0, "欢迎", 20, new SearchClient.SearchCallback() {
                    public void onResult(SearchResult result) {
                        got.set(result);
                    }

                    public void onError(ConcreteInfo error) {
                        got.set(error);
                    }
                });
        SearchResult result = (SearchResult) await();
        assertEquals(1, result.docs.size());
        SearchResult.SearchDocInfo hit = result.docs.get(0);
        assertEquals(StandInServer.docid(HOME + "/文档/欢迎.txt"), hit.mDocid);
        assertEquals("<em>欢迎</em>", hit.mHighlightingInfo.baseNames.get(0));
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

    private ApiService.DocIdNameCallback moveCallback() {
        return new ApiService.DocIdNameCallback() {
            public void onRenamed(String docId, String name) {
                got.set(name);
            }

            public void onError(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }
        };
    }

    private LinkClient.LinkInfoCallback linkCallback() {
        return new LinkClient.LinkInfoCallback() {
            public void onFailure(ConcreteInfo errorInfo) {
                got.set(errorInfo);
            }

            public void onSuccess(LinkInfo linkInfo) {
                got.set(linkInfo);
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

    private static long size(File f) {
        long n = f.isFile() ? f.length() : 0;
        for (File c : f.isDirectory() ? f.listFiles() : new File[0]) {
            n += size(c);
        }
        return n;
    }
}
