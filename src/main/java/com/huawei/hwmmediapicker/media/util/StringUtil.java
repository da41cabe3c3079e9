package com.huawei.hwmmediapicker.media.util;

import com.huawei.hwmmediapicker.logger.MPLog;

public class StringUtil
{

    private static final String TAG = StringUtil.class.getSimpleName();
    private static final String HEXSTRING = "0x";

    /**
     * 判断字符串是否为空
     * <p/>
     * 注意：在判断字符串为NULL时，还会根据情况判断字符串是否仅仅为空格。提供此方法主要用于页面数据显示的需要。
     * 如果需要判断String类型数据本身状态，请使用TextUtils.isEmpty（String value）方法。
     *
     * @param value 需要被检测的字符串
     * @return 返回判断结果
     */
    public static boolean isEmpty(String value) {
        // Also true for text that is only spaces and for the literal "null", for use on display
        // pages.
        return null == value || 0 == value.length() || value.trim().length() == 0 || "null".equals(value);
    }

    public static int stringToInt(String str, final int def)
    {
        int result = def;
        if (str == null || "".equals(str))
        {
            return result;
        }
        try
        {
            // Any string containing "0x" is read as hex from after its first occurrence, keeping a
            // leading minus, e.g. "id0x1F" gives 31 and "-0x10" gives -16. "0X10" goes down the
            // decimal path and gives def.
            if (str.contains(HEXSTRING))
            {
                str = (str.startsWith("-") ? "-" : "")
                        + str.substring(str.indexOf(HEXSTRING) + HEXSTRING.length());
                result = Integer.valueOf(str, 16);
            }
            else
            {
                result = Integer.parseInt(str);
            }
        }
        catch (Exception e)
        {
            // Any parse failure leaves def, including overflow such as "0xFFFFFFFF".
            MPLog.e(TAG, "stringToInt failed excp.");
        }

        return result;
    }
}
