/*
 * Turns permission names into a multi-line rationale with one "label：usage" line per distinct
 * label. PermissionRequestHandler uses it as its default message.
 */
package app.helper;

import android.content.Context;

import java.util.List;

/**
 * 格式化权限描述文本
 */
public abstract class PermissionTextFormatter {

    /**
     * 描述权限摘要，展示权限列表
     *
     * @param context Context
     * @param permissions 权限列表
     * @return String String
     */
    public static String buildPermissionSummary(Context context, List<String> permissions) {
        StringBuilder stringBuilder = new StringBuilder();
        // Labels come already de-duplicated and filtered, so a permission without a label adds
        // nothing. For example, [CAMERA] yields an empty string, and the handler then tries to
        // rebuild its message on the next request.
        List<String> permissionLabels = PermissionUtils.toPermissionLabels(context, permissions);
        for (String permissionLabel : permissionLabels) {
            stringBuilder.append(permissionLabel).append("：")
                    .append(getPermissionUsage(context, permissionLabel)).append("\n");
        }
        // trim drops the final newline, so READ_EXTERNAL_STORAGE alone gives "存储权限：用于图像裁剪等业务".
        return stringBuilder.toString().trim();
    }

    /**
     * 获取某些权限用途的描述
     *
     * @param context Context
     * @param permissionLabel 权限标签
     * @return String
     */
    public static String getPermissionUsage(Context context, String permissionLabel) {
        // Every branch returns the same text, so the label does not change the result.
        // permissionLabel must not be null.
        if (permissionLabel.equals(PermissionUtils.LABEL_STORAGE)) {
            return "用于图像裁剪等业务";
        } else if (permissionLabel.equals(PermissionUtils.LABEL_ALL_FILES)) {
            return "用于图像裁剪等业务";
        }
        return "用于图像裁剪等业务";
    }
}
