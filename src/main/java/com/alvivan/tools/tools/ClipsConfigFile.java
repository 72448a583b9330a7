/*
 * Reads and writes a per-project XML file that lists video and audio clips. Writing keeps state in
 * the writer fields, so the calls must run in order. open creates the file, replacing any old one,
 * and writes the XML declaration and root start tag. Each writeNodes call then appends one
 * clipsVideo or clipsAudio element built from a key/value map. close writes the root end tag and
 * closes the writers. Reading keeps no state: loadClipsConfigs walks the project subdirectories
 * and hands each clips.config to parseClipsXml, which fills one list of video nodes and one of
 * audio nodes.
 */
package com.alvivan.tools.tools;

import com.alvivan.adapter.node.AudioClipNode;
import com.alvivan.adapter.node.ClipProject;
import com.alvivan.adapter.node.NodeTags;
import com.alvivan.adapter.node.VideoClipItemNode;
import com.alvivan.storage.StorageManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 视频剪辑编辑器产生的配置文件，记录视频和音频的参数信息
 */
public class ClipsConfigFile {
    
    /**
     * The header and the root and element tags are built from these fields once, when the instance
     * is created, so changing mVersion or mPre_root later does not change mHeader or mRootStart.
     */
    private String mVersion="1.0";
    private String mHeader="<?xml version=\""+mVersion+"\" encoding=\"utf-8\"?>";
    private String mPre_root="root";
    private String mRootStart="<"+mPre_root+">";
    private String mRootEnd="</"+mPre_root+">";
    /**
     * mNode, mNodeStart and mNodeEnd start as a generic "node" tag and are overwritten by
     * writeNodes. A later call with an unknown type reuses whatever tags the last call left here.
     */
    private String mNode="node";
    private String mNodeStart="<"+mNode+">";
    private String mNodeEnd="</"+mNode+">";
    /**
     * open sets these together; close checks mFile and mBufferedWriter to tell whether open has
     * run.
     */
    private File mFile=null;
    private Writer mWriter=null;
    private BufferedWriter mBufferedWriter=null;
    
    /**
     * Before open has run, mBufferedWriter is null and this writes nothing, so output from
     * writeNodes called too early is lost without any error.
     */
    private void writeLine(String line) throws IOException{
        if(mBufferedWriter != null){
            mBufferedWriter.write(line);
            mBufferedWriter.newLine();
        }
    }
    
    /**
     * 读取视频编辑文件
     * @param aRoots 视频编辑文件所在的根目录
     */
    public List<ClipProject> loadClipsConfigs(File aRoots) throws IOException, XmlPullParserException {
        // The result stays null when aRoots is null or is not a directory, so callers must handle
        // null as well as an empty list.
        List<ClipProject> tClipConfigList = null;
        if (null != aRoots) {
            if (!aRoots.isDirectory()) {
                tClipConfigList = null;
            } else {
                tClipConfigList = new ArrayList<>();
                // Each entry in the root is treated as one project directory, and its name becomes
                // the project name.
                String[] tClipsDirNames = aRoots.list();
                
                for (int i = 0; i < tClipsDirNames.length; ++i) {
                    // The expected layout is root/projectName/clips.config; for root "/r" and
                    // entry "p1" the file checked is "/r/p1/clips.config".
                    File tClipsConfig = new File(aRoots.getAbsolutePath() + File.separator + tClipsDirNames[i] + File.separator + "clips.config");
                    if (null == tClipsConfig || !tClipsConfig.exists()) {
                        // Any entry without a clips.config, including a plain file sitting in the
                        // root, is passed to StorageManager.deleteDir and left out of the result.
                        StorageManager.getInstance().deleteDir(new File(aRoots.getAbsolutePath() + File.separator + tClipsDirNames[i]));
                        continue;
                    }
                    ClipProject tConfig = new ClipProject();
                    tConfig.name = tClipsDirNames[i];
                    // Passing null as aPath keeps every file path exactly as it is stored in the
                    // XML.
                    parseClipsXml(tClipsConfig, tConfig.videoFiles, tConfig.audioFiles, null);
                    tClipConfigList.add(tConfig);
                }
            }
        
            if (tClipConfigList != null) {
                // The order comes from ClipProject's natural ordering.
                Collections.sort(tClipConfigList);
            }
        }
        return tClipConfigList;
    }
    
    /**
     * Must run after open and after the last writeNodes call, because it writes the closing root
     * tag; anything written after it cannot form a well-formed document.
     */
    public void close() throws IOException{
        if(mFile == null || mBufferedWriter == null){
            throw new IllegalArgumentException("config file not create,please create config file first");
        }
        
        writeLine(mRootEnd);
        mBufferedWriter.flush();
        mBufferedWriter.close();
        mWriter.close();
    }
    
    /**
     * Parses the file in one pass with a pull parser. A clipsVideo or clipsAudio start tag creates
     * a node, the child tags that follow fill it, and the node is added to its list at its end
     * tag. Children are matched by name only, not by parent, so a video child tag writes into the
     * most recently started video node. The text "null" marks a missing value and leaves the field
     * at its default. A non-null aPath moves stored file paths into that directory. Non-numeric
     * text makes the valueOf calls throw NumberFormatException out of this method.
     */
    public void parseClipsXml(File aXmlFile, List<VideoClipItemNode> aVideoNodeList, List<AudioClipNode> aAudioNodeList, String aPath) throws IOException, XmlPullParserException {
        if (aXmlFile != null) {
            XmlPullParserFactory tXmlParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser tPullParser = tXmlParserFactory.newPullParser();
            FileInputStream tInput = new FileInputStream(aXmlFile);
            tPullParser.setInput(tInput, "utf-8");
            int tEvent = tPullParser.getEventType();
            VideoClipItemNode tVideo = null;
            AudioClipNode tAudio = null;
            while(tEvent!= XmlPullParser.END_DOCUMENT){
                // The name is only used in the START_TAG and END_TAG branches; other events, such
                // as text, never reach a comparison.
                String tName = tPullParser.getName();
                switch (tEvent){
                    case XmlPullParser.START_TAG:
                        // A new start tag replaces any unfinished node of the same type; the
                        // earlier object is dropped unless its end tag was already seen.
                        if(tName.equals("clipsVideo"))
                            tVideo = new VideoClipItemNode();
                        
                        else if(tName.equals("clipsAudio"))
                            tAudio = new AudioClipNode();
                        
                        else if(tName.equals(NodeTags.NODE_TYPE)) {
                            // nextText reads the element's text and leaves the parser on that
                            // element's end tag. The next() at the bottom of the loop then moves
                            // past it, so child end tags never reach the END_TAG branch.
                            String aNodeTypeStr = tPullParser.nextText();
                            // Example: "<nodeType>null</nodeType>" leaves nodeType unchanged,
                            // while "3" sets it to 3.
                            if (aNodeTypeStr.equals("null"))
                            { aNodeTypeStr = null; }
                            if (aNodeTypeStr != null)
                            { tVideo.nodeType = Integer.valueOf(aNodeTypeStr); }
                        }
                        
                        else if(tName.equals(NodeTags.DURATION)) {
                            String aClipDurationStr = tPullParser.nextText();
                            if (aClipDurationStr.equals("null"))
                            { aClipDurationStr = null; }
                            if (aClipDurationStr != null)
                            { tVideo.duration = Long.valueOf(aClipDurationStr); }
                        }
                        
                        else if(tName.equals(NodeTags.BEGIN_TIME)){
                            String tClipBeginStr = tPullParser.nextText();
                            if (tClipBeginStr.equals("null"))
                            { tClipBeginStr = null; }
                            if (tClipBeginStr != null)
                            { tVideo.beginTime = Double.valueOf(tClipBeginStr); }
                        }
                        
                        else if(tName.equals(NodeTags.END_TIME)) {
                            String tClipEndStr = tPullParser.nextText();
                            if (tClipEndStr.equals("null"))
                            { tClipEndStr = null; }
                            if (tClipEndStr != null)
                            { tVideo.endTime = Double.valueOf(tClipEndStr); }
                        }
                        
                        else if(tName.equals(NodeTags.SPEED)){
                            String tClipSpeedStr = tPullParser.nextText();
                            if (tClipSpeedStr.equals("null"))
                            { tClipSpeedStr = null; }
                            if (tClipSpeedStr != null)
                            { tVideo.speed = Float.valueOf(tClipSpeedStr); }
                        }
                        
                        else if(tName.equals(NodeTags.MENU_OPEN))
                        { tVideo.isMenuOpen = false; }
                        
                        else if(tName.equals(NodeTags.VOLUME)){
                            String aClipVolumeStr = tPullParser.nextText();
                            if (aClipVolumeStr.equals("null"))
                            { aClipVolumeStr = null; }
                            if (aClipVolumeStr != null)
                            { tVideo.volume = Float.valueOf(aClipVolumeStr); }
                        }
                        
                        else if(tName.equals(NodeTags.CURRENT_PROGRESS)) {
                            String aClipProgressStr = tPullParser.nextText();
                            if (aClipProgressStr.equals("null"))
                            { aClipProgressStr = null; }
                            if (aClipProgressStr != null)
                            { tVideo.currentProgress = Float.valueOf(aClipProgressStr); }
                        }
                        
                        else if(tName.equals(NodeTags.FILE_PATH)){
                            String path = tPullParser.nextText();
                            if (path.equals("null"))
                            { path = null; }
                            // With aPath "/new/dir", the stored path is replaced by "/new/dir",
                            // the separator and the name NameUtil.getFileName returns for the
                            // stored value, so the file is looked for beside the new directory
                            // instead of at its stored location.
                            if (null != aPath)
                            { path = aPath + File.separator + NameUtil.getFileName(path); }
                            tVideo.filePath = path;
                        }
                        
                        else if(tName.equals(NodeTags.WIDTH)) {
                            String aVideoWidthStr = tPullParser.nextText();
                            if (aVideoWidthStr.equals("null"))
                            { aVideoWidthStr = null; }
                            if (aVideoWidthStr != null)
                            { tVideo.width = Integer.valueOf(aVideoWidthStr); }
                        }
                        
                        else if(tName.equals(NodeTags.HEIGHT)){
                            String aVideoHeightStr = tPullParser.nextText();
                            if (aVideoHeightStr.equals("null"))
                            { aVideoHeightStr = null; }
                            if (aVideoHeightStr != null)
                            { tVideo.height = Integer.valueOf(aVideoHeightStr); }
                            
                        }
                        
                        else if(tName.equals(NodeTags.FILTER_ID)){
                            String aVideoFilterIdStr = tPullParser.nextText();
                            if (aVideoFilterIdStr.equals("null"))
                            { aVideoFilterIdStr = null; }
                            if (aVideoFilterIdStr != null)
                            { tVideo.filterId = Integer.valueOf(aVideoFilterIdStr); }
                        }
                        
                        else if(tName.equals(NodeTags.TRANSFER_ID)){
                            String tTransferIDStr = tPullParser.nextText();
                            if (tTransferIDStr.equals("null"))
                            { tTransferIDStr = null; }
                            if (tTransferIDStr != null)
                            { tVideo.transferID = Integer.valueOf(tTransferIDStr); }
                        }
                        
                        else if(tName.equals(NodeTags.FRAME_COUNT))
                        {
                            // this tag is ignored
                        }
                        
                        else if(tName.equals(NodeTags.PSD_TEXT_BIT_PATH))
                        {
                            String tmpStr = tPullParser.nextText();
                            // This tag and PSD_TEXT_TEXT compare the trimmed text, so " null "
                            // also counts as missing; all other tags need exactly "null".
                            if(tmpStr.trim().equals("null"))
                            {
                                tmpStr = null;
                            }
                            
                            if (null != aPath)
                            {
                                tmpStr = aPath + File.separator + NameUtil.getFileName(tmpStr);
                            }
                            tVideo.psdTextBitPath = tmpStr;
                        }
                        else if(tName.equals(NodeTags.PSD_TEXT_LOCATION_X))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tVideo.psdTextLocationX = Integer.valueOf(tmpStr); }
                        }
                        else if(tName.equals(NodeTags.PSD_TEXT_LOCATION_Y))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tVideo.psdTextLocationY = Integer.valueOf(tmpStr); }
                        }
                        else if(tName.equals(NodeTags.PSD_TEXT_TEXT))
                        {
                            String tmpStr = tPullParser.nextText();
                            if(tmpStr.trim().equals("null"))
                            {
                                tmpStr = null;
                            }
                            tVideo.psdTextText = tmpStr;
                        }
                        else if(tName.equals(NodeTags.PSD_TEXT_SIZE))
                        {
                            String tmpStr = tPullParser.nextText();
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tVideo.psdTextSize = Integer.valueOf(tmpStr); }
                        }
                        else if(tName.equals(NodeTags.PSD_TEXT_COLOR))
                        {
                            String tmpStr = tPullParser.nextText();
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tVideo.psdTextColor = Integer.valueOf(tmpStr); }
                        }
                        
                        else if(tName.equals(NodeTags.AUDIO_FILE_PATH))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (null != aPath)
                            { tmpStr = aPath + File.separator + NameUtil.getFileName(tmpStr); }
                            // Audio fields go into the most recent clipsAudio node. The audio file
                            // path is moved into aPath in the same way as the video path, but
                            // subFilePath below is kept as stored.
                            tAudio.filePath = tmpStr;
                        }
                        
                        else if(tName.equals(NodeTags.AUDIO_SUB_FILE_PATH))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            tAudio.subFilePath  = tmpStr;
                        }
                        
                        else if(tName.equals(NodeTags.AUDIO_START))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tAudio.start = Float.valueOf(tmpStr); }
                        }
                        
                        else if(tName.equals(NodeTags.AUDIO_END))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tAudio.end = Float.valueOf(tmpStr); }
                        }
                        
                        else if(tName.equals(NodeTags.AUDIO_DURATION))
                        {
                            String tmpStr= tPullParser.nextText();
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tAudio.duration = Long.valueOf(tmpStr); }
                        }
                        else if(tName.equals(NodeTags.AUDIO_IN_VIDEO_START))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tAudio.inVideoStart = Float.valueOf(tmpStr); }
                        }
                        else if(tName.equals(NodeTags.AUDIO_IN_VIDEO_END))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tAudio.inVideoEnd = Float.valueOf(tmpStr); }
                        }
                        
                        else if(tName.equals(NodeTags.AUDIO_FADE_IN))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            // Boolean.valueOf gives true only for "true" in any letter case; null
                            // and any other text give false.
                            tAudio.fadeIn = Boolean.valueOf(tmpStr);
                        }
                        else if(tName.equals(NodeTags.AUDIO_FADE_OUT))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            tAudio.fadeOut = Boolean.valueOf(tmpStr);
                        }
                        else if(tName.equals(NodeTags.AUDIO_TYPE))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tAudio.audioType = Integer.valueOf(tmpStr); }
                        }
                        else if(tName.equals(NodeTags.AUDIO_VOLUME))
                        {
                            String tmpStr = tPullParser.nextText() ;
                            if(tmpStr.equals("null"))
                            {
                                tmpStr = null;
                            }
                            if (tmpStr != null)
                            { tAudio.volume = Float.valueOf(tmpStr); }
                        }
                        
                        break;
                    case  XmlPullParser.END_TAG:
                        // A node is added only when its own end tag closes it, so a clipsVideo
                        // element that stops before its end tag never reaches the list.
                        if(tName.equals("clipsVideo"))
                        {
                            if (null != tVideo)
                            {
                                aVideoNodeList.add(tVideo);
                            }
                        }
                        else if(tName.equals("clipsAudio"))
                        {
                            if (null != tAudio)
                            {
                                aAudioNodeList.add(tAudio);
                            }
                        }
                        
                        break;
                }
                tEvent = tPullParser.next();
            }
            tInput.close();
        }
    }
    
    
    /**
     * Any existing file with this name is deleted first, so each open starts a new document; the
     * header and root start tag are written at once.
     */
    public void open(String fileName) throws IOException{
        File file = new File(fileName);
        if(file.exists()){
            file.delete();
        }
        file.createNewFile();
        mFile = file;
        mWriter = new FileWriter(file);
        mBufferedWriter = new BufferedWriter(mWriter);
        
        writeLine(mHeader);
        writeLine(mRootStart);
    }
    
    /**
     * Writes one element per call, with one child per map entry in the map's iteration order. A
     * null map writes nothing, and an empty map writes an empty element. Type 1 writes clipsVideo
     * and type 2 writes clipsAudio; any other type reuses the tags from the previous call, or
     * "node" if there was none.
     */
    public void writeNodes(Map<String,String> nodes,int type) throws IOException{
        if(nodes==null){
            return ;
        }
        // 1: video clip, 2: audio clip
        if(type == 1){
            mNode = "clipsVideo";
            mNodeStart = "<clipsVideo>";
            mNodeEnd = "</clipsVideo>";
        } else if(type == 2){
            mNode = "clipsAudio";
            mNodeStart = "<clipsAudio>";
            mNodeEnd = "</clipsAudio>";
        }
        writeLine(mNodeStart);
        Set<Map.Entry<String,String>> set = nodes.entrySet();
        // An empty map must return here, because the loop below calls next() before hasNext() and
        // so needs at least one entry.
        if(set == null || set.size()<1){
            writeLine(mNodeEnd);
            return;
        }
        Iterator<Map.Entry<String,String>> it = set.iterator();
        if(it == null){
            return;
        }
        while(true){
            Map.Entry<String,String> entry = it.next();
            String tag = entry.getKey();
            // Keys are written as tag names without escaping. Values are escaped, so "a<b" is
            // stored as "a&lt;b" and the parser reads it back as "a<b".
            String value = escapeXml(entry.getValue());
            
            // A null value produces "<tag>null</tag>", which parseClipsXml reads back as null.
            String node = "<"+tag+">"+value+"</"+tag+">";
            writeLine(node);
            if(!it.hasNext()){
                break;
            }
        }
        writeLine(mNodeEnd);
    }
    
    // Escapes XML markup characters; null stays null and is written as "null"
    private static String escapeXml(String aValue){
        if(aValue == null){
            return null;
        }
        // The ampersand is replaced first, so the ampersands added by &lt; and &gt; are not
        // escaped again; "a&<" becomes "a&amp;&lt;".
        return aValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
}
