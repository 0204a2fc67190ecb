/*
 * Runs HTTP work for the app on a pool of reusable worker threads that share one pooled HttpClient
 * and one cookie store. Callers hand a task to addRequest or execRequestWithProgress, which
 * records it in httpPosts and gives it to an idle or new RequestWorker. The worker removes it
 * again when its run finishes. The progress variant first builds and shows a dialog from the
 * Context stored by getInstance(Context) and records the task as dialogOwner. The worker that
 * finishes that same task then posts dismissTask to the main thread handler, so the dialog is
 * closed there.
 */
package com.aldelin.sgcp.util.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.params.HttpClientParamConfig;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import com.aldelin.sgcp.util.MainThreads;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * HttpClientManager：HttpClient管理器
 */
public class HttpClientManager {

    /*
     * 单例模式，保证HttpClientManager的全局唯一性
     */
    private static HttpClientManager instance = new HttpClientManager();
    /*
     * 用来执行HTTP请求的HttpClient。
     */
    private CloseableHttpClient httpClient = null;
    private CookieStore cookieStore = new BasicCookieStore();
    private static Context context;
    /**
     * Tasks handed to workers and not yet finished; every access synchronizes on the list itself
     * because worker threads remove entries while callers add them.
     */
    private ArrayList<UploadTask> httpPosts;

    private static Dialog progressDialog = null;
    /**
     * The task whose completion closes the dialog; volatile because it is set on the caller's
     * thread and read on worker threads.
     */
    private static volatile Runnable dialogOwner = null;
    private static PoolingHttpClientConnectionManager connectionManager = null;

    /**
     * One shared Runnable, posted after a worker finishes the task that opened the progress dialog.
     */
    private static Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            dismissProgressDialog();
        }
    };

    static void dismissProgressDialog() {
        dismissDialog();
    }

    /**
     * The reference is cleared only after a dismiss attempt on a showing dialog, so the next
     * prepareProgressDialog builds a fresh one; a dialog that is not showing stays referenced.
     */
    private static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                NullConsumer.consume(e);
            }
            progressDialog = null;
        }
    }

    /**
     * The pool must exist before the client is built on it. Its connection operator reports a
     * refused connection as HttpHostConnectException.
     */
    private HttpClientManager() {
        httpPosts = new ArrayList<UploadTask>();
        initConnectionManager();
        httpClient = HttpClients.custom().setConnectionManager(connectionManager).setDefaultCookieStore(cookieStore)
                .setDefaultRequestConfig(HttpClientParamConfig.getRequestConfig(createHttpParams())).build();
    }

    /**
     * Built as HttpParams and turned into the client's default RequestConfig by
     * HttpClientParamConfig; HttpClient reads the two HttpConfig timeouts in milliseconds.
     */
    private HttpParams createHttpParams() {
        HttpParams httpParameters = new BasicHttpParams();
        httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        httpParameters.setParameter("http.protocol.content-charset", "utf-8");
        httpParameters.setParameter("http.connection.timeout", HttpConfig.connectionTimeout);
        httpParameters.setParameter("http.socket.timeout", HttpConfig.socketTimeout);
        // A pooled connection is checked before it is reused, as the old client did by default.
        httpParameters.setParameter("http.connection.stalecheck", true);
        HttpClientParams.setCookiePolicy(httpParameters, "compatibility");
        return httpParameters;
    }

    public static HttpClientManager peekInstance() {
        return instance;
    }

    public static HttpClientManager getInstance() {
        return instance;
    }

    public static HttpClientManager getInstance(Context localContext) {
        context = localContext;
        return instance;
    }

    /**
     * Only the http scheme is registered. The pool allows 100 connections in all and 50 per route
     * by default, but the route to the configured host and port is capped at 20, so a 21st
     * concurrent request to that server waits for a connection to be released.
     */
    private void initConnectionManager() {
        final Registry<ConnectionSocketFactory> supportedSchemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        connectionManager = new PoolingHttpClientConnectionManager(supportedSchemes);
        connectionManager.setMaxTotal(100);
        connectionManager.setDefaultMaxPerRoute(50);
        HttpHost httpHost = new HttpHost(HttpConfig.host, Integer.valueOf(HttpConfig.port));
        connectionManager.setMaxPerRoute(new HttpRoute(httpHost), 20);
    }

    /**
     * If show throws, the reference is dropped so no later call tries to show or dismiss that
     * dialog.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            try {
                NullConsumer.consume("Dialog Show");
                progressDialog.show();
            } catch (Exception e) {
                NullConsumer.consume(e);
                progressDialog = null;
            }
        }
    }

    /**
     * Returns false without touching the current dialog when no Context was stored or a dialog is
     * already showing; in the second case the new task does not become dialogOwner, so the dialog
     * stays open until the earlier owner finishes.
     */
    private boolean prepareProgressDialog(final UploadTask pl) {
        if (context == null) {
            NullConsumer.consume("You must call getDialogInstance() before execRequestShowProgress()");
            return false;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            NullConsumer.consume("Progress is showing, operation cancel");
            return false;
        }
        progressDialog = ToastUtil.createProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        // Only a cancel of the dialog by the user calls onCancel.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pl.onCancel();
            }
        });
        dialogOwner = pl;
        return true;
    }

    /**
     * The dialog is set up before the task reaches a worker, so dialogOwner is already set when
     * the worker's finally block compares against it.
     */
    public void execRequestWithProgress(final UploadTask pl) {
        prepareProgressDialog(pl);
        showDialog();
        synchronized (httpPosts) {
            httpPosts.add(pl);
        }
        RequestWorker.obtainWorker().setTask(pl);
    }

    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    public CloseableHttpClient getClient() {
        return httpClient;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    public String getBaseUrl() {
        return "http://" + HttpConfig.host + ":" + HttpConfig.port;
    }

    public void execRequest(RequestInfo requestInfo) {
        addRequest(requestInfo);
    }

    public void execute(UploadTask uploadTask) {
        addRequest(uploadTask);
    }

    /**
     * Serves both entry points above: a RequestInfo is passed as an UploadTask, and any UploadTask
     * is handed on to setTask as a Runnable.
     */
    public void addRequest(UploadTask uploadTask) {
        synchronized (httpPosts) {
            httpPosts.add(uploadTask);
        }
        RequestWorker.obtainWorker().setTask(uploadTask);
    }

    /**
     * Each worker holds its own monitor for its whole run loop and releases it only inside wait,
     * so setTask can enter only while the worker is idle; a call made during a running task blocks
     * until that task ends.
     */
    public static class RequestWorker extends Thread {

        private static Vector<RequestWorker> idleWorkers = new Vector<RequestWorker>();

        private Runnable task = null;

        public RequestWorker() {
            start();
        }

        /**
         * Reuses the oldest idle worker and removes it from the list so no second caller gets it;
         * with none idle a new thread is started, so the pool grows with concurrent load and its
         * threads never exit.
         */
        public static synchronized RequestWorker obtainWorker() {
            if (idleWorkers.size() == 0)
                return new RequestWorker();

            RequestWorker worker = idleWorkers.elementAt(0);
            idleWorkers.removeElementAt(0);
            return worker;
        }

        @Override
        public synchronized void run() {
            while (true) {
                // Looping guards against wakeups that arrive without a task; exceptions from wait
                // are swallowed and the wait resumes.
                while (task == null)
                    try {
                        wait();
                    } catch (Exception ex) {
                    }

                if (task != null) {
                    try {
                        task.run();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // return this worker to the idle pool and close the progress dialog this task opened
                        Runnable done = task;
                        // Clearing task before rejoining idleWorkers gives the next setTask an
                        // empty slot and sends the outer loop back to waiting.
                        task = null;
                        synchronized (instance.httpPosts) {
                            instance.httpPosts.remove(done);
                        }
                        idleWorkers.addElement(this);
                        // Identity comparison: only the task that opened the dialog closes it, and
                        // the dismiss runs on the main thread through the handler.
                        if (done == dialogOwner) {
                            dialogOwner = null;
                            MainThreads.handler.post(dismissTask);
                        }
                    }
                }
            }
        }

        public synchronized void setTask(Runnable tsk) {
            task = tsk;
            this.notify();
        }
    }
}
