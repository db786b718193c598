package com.velmera.adx.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmera.adx.util.Dips;
import com.velmera.adx.util.StringUtils;

/**
 * 下载确认弹窗：应用名称及应用信息、权限、隐私政策链接，确认后开始下载。
 */
public final class AdDownloadDialog {

    /**
     * 空链接不显示。需要 Activity 上下文，否则 show 抛出异常。
     */
    public static void show(Context context, String appName, String appMsgUrl, String authorityUrl,
                            String privacyPolicyUrl, Runnable onConfirm,
                            AxConfirmDialogSZXD.AxConfirmDialogListener listener) {
        int padding = Dips.dipsToIntPixels(16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        TextView name = new TextView(context);
        // An empty name falls back to a generic question.
        name.setText(StringUtils.isEmpty(appName) ? "是否下载该应用？" : "是否下载「" + appName + "」？");
        name.setTextSize(16);
        content.addView(name);

        addLink(content, "应用信息", appMsgUrl, listener);
        addLink(content, "权限列表", authorityUrl, listener);
        addLink(content, "隐私政策", privacyPolicyUrl, listener);

        // The title, the confirm label and the cancel handling come from the shared confirm
        // dialog.
        AxConfirmDialogSZXD.show(context, "下载应用", content, "立即下载", onConfirm, listener);
    }

    /**
     * 点击后用浏览器打开链接，无法打开时回调 onError。
     */
    private static void addLink(LinearLayout content, String text, String url,
                                AxConfirmDialogSZXD.AxConfirmDialogListener listener) {
        // Links with an empty URL are left out, so the dialog holds only the ones given.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // The link opens with the context that was passed to show.
        Context context = content.getContext();
        TextView link = new TextView(context);
        link.setText(text);
        link.setTextColor(Color.parseColor("#3377FF"));
        link.setPadding(0, Dips.dipsToIntPixels(8), 0, 0);
        link.setOnClickListener(v -> {
            // Any failure to start the viewer, such as no app for the URL, goes to
            // listener.onError. The dialog stays open.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                listener.onError();
            }
        });
        content.addView(link);
    }
}
