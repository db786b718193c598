package com.velmera.adx.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * 确认弹窗：标题、内容和取消 / 确认两个按钮。返回键或点击外部按取消处理。
 */
public final class AxConfirmDialogSZXD {

    public interface AxConfirmDialogListener {
        void onConfirm();

        void onCancel();

        /** 弹窗内的操作（如打开链接）失败 */
        void onError();
    }

    /**
     * 确认时先执行 onConfirm 再通知 listener。
     */
    public static AlertDialog show(Context context, String title, View content, String confirmText,
                                   Runnable onConfirm, AxConfirmDialogListener listener) {
        // A button click dismisses the dialog rather than canceling it, so the cancel listener
        // does not also fire and onCancel comes once per close.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setNegativeButton("取消", (dialog, which) -> listener.onCancel())
                .setPositiveButton(confirmText, (dialog, which) -> {
                    onConfirm.run();
                    listener.onConfirm();
                })
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }
}
