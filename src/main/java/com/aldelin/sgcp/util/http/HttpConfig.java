/*
 * Supplies the server host, port and timeouts, each computed once when the class is first loaded.
 * Host and port come from the "sgcp_sp_name" preferences, with string resources as fallbacks.
 */
package com.aldelin.sgcp.util.http;

import android.content.Context;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.ToastUtil;

public class HttpConfig {
    /**
     * An empty stored host counts as unset, and the resource value is used.
     */
    public static String host = GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name",
                    Context.MODE_PRIVATE).getString("host", "").equals("") ? GlobalApplication
            .getInstance().getString(R.string.host) : GlobalApplication.getInstance()
            .getSharedPreferences("sgcp_sp_name", Context.MODE_PRIVATE).getString("host", "");
    /**
     * A stored port of 0 counts as unset; either branch ends as a String through toString.
     */
    public static String port = (GlobalApplication.getInstance()
                    .getSharedPreferences("sgcp_sp_name", Context.MODE_PRIVATE).getInt("port", 0) == 0 ? GlobalApplication
            .getInstance().getString(R.string.port)
            : GlobalApplication.getInstance().getSharedPreferences("sgcp_sp_name",
                            Context.MODE_PRIVATE).getInt("port", 0)).toString();
    /**
     * Non-numeric resource text throws NumberFormatException during class initialization.
     */
    public static final int connectionTimeout = Integer.valueOf(ToastUtil.getString(R.string.conncetion_time_out));
    public static final int socketTimeout = Integer.valueOf(ToastUtil.getString(R.string.so_time_out));

    static {
        ToastUtil.getString(R.string.rows_in_page);
    }

}
