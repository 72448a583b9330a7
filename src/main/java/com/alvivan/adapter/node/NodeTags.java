/*
 * Element names, one constant per field: NODE_TYPE through PSD_TEXT_COLOR name the fields of
 * VideoClipItemNode, and the AUDIO_ constants name the fields of AudioClipNode. Each value is the
 * exact text used as the element name, so changing a value changes the name used for that field.
 */
package com.alvivan.adapter.node;

/**
 * Element names of clips.config. Video and audio names differ, since the parser tells the nodes
 * apart by name alone.
 */
public class NodeTags {
    /**
     * Holds VideoClipItemNode.nodeType, where 0 means video and 1 means image.
     */
    public static final String NODE_TYPE = "nodeType";
    public static final String DURATION = "duration";
    public static final String BEGIN_TIME = "beginTime";
    public static final String END_TIME = "endTime";
    public static final String SPEED = "speed";
    /**
     * Names the field isMenuOpen; the element name leaves out the "is".
     */
    public static final String MENU_OPEN = "menuOpen";
    public static final String VOLUME = "volume";
    public static final String CURRENT_PROGRESS = "currentProgress";
    public static final String FILE_PATH = "filePath";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String FILTER_ID = "filterId";
    /**
     * The element is spelled transferId, while the field in VideoClipItemNode is transferID.
     */
    public static final String TRANSFER_ID = "transferId";
    public static final String FRAME_COUNT = "frameCount";
    public static final String PSD_TEXT_BIT_PATH = "psdTextBitPath";
    public static final String PSD_TEXT_LOCATION_X = "psdTextLocationX";
    public static final String PSD_TEXT_LOCATION_Y = "psdTextLocationY";
    public static final String PSD_TEXT_TEXT = "psdTextText";
    public static final String PSD_TEXT_SIZE = "psdTextSize";
    public static final String PSD_TEXT_COLOR = "psdTextColor";
    /**
     * For example, AudioClipNode.filePath is stored as "audioFilePath" and not as "filePath",
     * which is the name the video node's path already uses.
     */
    public static final String AUDIO_FILE_PATH = "audioFilePath";
    public static final String AUDIO_SUB_FILE_PATH = "audioSubFilePath";
    public static final String AUDIO_START = "audioStart";
    public static final String AUDIO_END = "audioEnd";
    public static final String AUDIO_DURATION = "audioDuration";
    public static final String AUDIO_IN_VIDEO_START = "audioInVideoStart";
    public static final String AUDIO_IN_VIDEO_END = "audioInVideoEnd";
    public static final String AUDIO_FADE_IN = "audioFadeIn";
    public static final String AUDIO_FADE_OUT = "audioFadeOut";
    public static final String AUDIO_TYPE = "audioType";
    public static final String AUDIO_VOLUME = "audioVolume";
}
