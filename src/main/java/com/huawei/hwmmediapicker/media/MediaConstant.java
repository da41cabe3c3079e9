/*
 * Static constants for the media picker: key and tag strings, file extensions kept apart from the
 * dot, integer process codes, a camera-mode enum, a source enum and time-format patterns.
 * CameraMode is the value that Camera puts in its cameraMode intent extra.
 */
package com.huawei.hwmmediapicker.media;

/**
 * Media 公用常量
 *
 */
@SuppressWarnings("all")
public class MediaConstant {
    public static final String UM_START = "/:um_begin{";
    public static final String UM_END = "}/:um_end";
    public static final String UM_SPLIT = "|";
    public static final String LOCAL_RESOURCE = "LOCAL_";
    /**
     * Extensions are stored without their dot, so DOT + JPG gives ".jpg".
     */
    public static final String DOT = ".";
    public static final String MP4 = "mp4";
    public static final String JPG = "jpg";
    public static final String WAV = "wav";
    public static final String PNG = "png";
    public static final String AMR = "amr";

    public static final String BTN_COMPLETE = "complete";
    public static final String BTN_SEND = "send";
    public static final String CHOOSE = "choose_media";

    public static final String MSG_ID = "msg_id";
    public static final String SELECT_PATHS = "selectpaths";
    public static final String SELECT_FULL_IMG = "select_full_img";
    public static final String SEND_MESSAGE = "send_message";
    public static final String STATUS = "status";
    public static final String IS_VIDEO = "is_video";
    public static final String BTN_TYPE = "media_type";
    public static final String SCAN_TYPE = "scan_type";
    public static final String TOPIC_PIC_SELECTED = "topic_pic_selected";

    public static final String FILE_MAX_SIZE = "fileMaxsize";
    public static final String FROM_ACTIVITY = "from_activity";
    public static final String OPPOACCOUNT = "oppoAccount";
    public static final String MEDIA_FILE_TYPE = "mediaFileType";

    public static final String VIDEO_TIME = "videoTime";
    public static final String VIDEO_PATH = "videoPath";
    public static final String PATH = "oldPath";
    public static final String NEW_PATH = "newPath";

    public static final String DIRECTORY = "directory";
    public static final String BUCKET_ID = "bucket_id";
    public static final String MAX_COUNT = "max_count";

    /**
     * Public and not final, so any code can change this shared default of 9 at run time, and every
     * later reader sees the new value.
     */
    public static int maxNumber = 9;
    /**
     * Same value as ConstantPool.PROCESS_UM_MEDIA, reachable directly on MediaConstant.
     */
    public final static int PROCESS_UM_MEDIA = 0x80;

    /**
     * Interface fields are implicitly public static final, so these are constants even without
     * modifiers.
     */
    public interface ConstantPool {
        int PROCESS_UM_MEDIA = 0x80;
        int PROCESS_UM_VIDEO_SCAN = 0xFF;
        int PROCESS_UM_CAMERA_SCAN = 0xF0;
        int PROCESS_UM_CAMERA = 0xC0;
        int PROCESS_UM_VIDEO = 0xFE;
        int PROCESS_UM_CAMERA_AND_VIDEO = 0xFC;
        int PROCESS_UM_NFCP_PICTURE_SEND = 0xFD;
        int PROCESS_UM_CLIP_IMAGE = 0xFE;

    }

    /**
     * Camera passes the chosen value as the Serializable extra cameraMode. A builder with no mode
     * set sends null.
     */
    public enum CameraMode {
        ONLY_CAPTURE, ONLY_RECORDER, BOTH
    }

    public enum SourceAct {
        IM_CHAT,
        TOPIC_LIST,
        PUBNO_CHAT
    }

    /**
     * Patterns in java.text.SimpleDateFormat syntax: HH is the 24-hour clock, hh the 12-hour
     * clock, MM the month, and mm minutes.
     */
    public final static class DataType {
        public final static String FMT_MS = "mm:ss";
        public final static String FMT_HMS = "HH:mm:ss";
        public final static String FMT_HM_24 = "HH:mm";
        public final static String FMT_HM_12 = "hh:mm";
        public static final String FMT_YHMDHM_STRIKE = "yyyy-MM-dd HH:mm";
        public static final String FMT_YHMDHM_OBLIQUE = "yyyy/MM/dd HH:mm";
    }
}
