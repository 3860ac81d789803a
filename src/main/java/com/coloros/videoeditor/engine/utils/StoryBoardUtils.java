/*
 * Rewrites storyboard XML so that its keyframe times and animated values follow a playback speed.
 * It also builds small storyboard XML strings from scene sizes and transform maps. Both adjusters
 * parse a file with DOM, find track, layer, effect and animation nodes by tag name, and edit
 * attribute text in place. adjustStoryboardXml returns the edited XML as text, while
 * adjustStoryboardFile writes result.xml beside the input and returns that path; adjustStoryboard
 * picks one of the two. Both derive a time factor of ten times the speed ratio, and use speed
 * codes 0 and 2 to scale times and 1 to shift them. The fx lookup sorts the shared aspectRatios
 * array by distance from a requested ratio and matches the nearest file name inside a filter
 * directory.
 */
package com.coloros.videoeditor.engine.utils;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.engine.base.data.AspectRatio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StoryBoardUtils {

    private static String TAG = "StoryBoardUtils";
    /**
     * Candidate fx files, each built from a number, a file name and a width-over-height value.
     * getClosestFxFileName reorders this shared array in place every time it sorts, so the order
     * written here only holds until the first lookup.
     */
    public static final AspectRatio[] aspectRatios = new AspectRatio[]{
            new AspectRatio(1, "fx.xml", 16f / 9),
            new AspectRatio(2, "fx1v1.xml", 1f),
            new AspectRatio(4, "fx9v16.xml", 9f / 16),
            new AspectRatio(8, "fx4v3.xml", 4f / 3),
            new AspectRatio(16, "fx3v4.xml", 3f / 4),
            new AspectRatio(32, "fx21v9.xml", 21f / 9),
            new AspectRatio(64, "fx9v21.xml", 9f / 21),
    };

    /**
     * Rescales the animation times of a storyboard file and returns the result as an xml string.
     *
     * @param storyboardXmlContent path of the storyboard file
     * @param totalTimeMills total duration, used when speed is 1
     * @param speed 0 or 2 scale the times, 1 shifts them towards the total duration
     * @param speedRatio the time factor is ten times this value when it is positive
     */
    //CHECKSTYLE:OFF
    public static String adjustStoryboardXml(String storyboardXmlContent, long totalTimeMills, int speed, float speedRatio) {
        // An empty path returns empty text without touching the file system. A missing or
        // unparsable file also ends in empty text, because document stays null.
        if (TextUtils.isEmpty(storyboardXmlContent)) {
            return "";
        }
        // The factor stays 1 when speedRatio is zero or negative. For speedRatio 0.2 it is 2, so a
        // keyframe time of 50 becomes 100 under speed 0 or 2.
        float timeFactor = 1;
        if (speedRatio > 0) {
            timeFactor = speedRatio * 10;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = null;
        DocumentBuilder builder;

        try {
            builder = factory.newDocumentBuilder();
            document = builder.parse(new FileInputStream(new File(storyboardXmlContent)));
            NodeList trackNodeList = document.getElementsByTagName("track");
            for (int i = 0; i < trackNodeList.getLength(); i++) {
                Node track = trackNodeList.item(i);
                // Attributes are read by position, item(1) and item(2), not by name, so this
                // depends on the parser's attribute order. A track with fewer attributes throws,
                // and the generic catch logs it while keeping the edits made so far. With speed 2
                // and a none-typed track, the third attribute becomes 100 times the factor, for
                // example 300 for speedRatio 0.3.
                if (track instanceof Element) {
                    //Whether the source of track is none type
                    if (speed == 2 && "type".equals(track.getAttributes().item(1).getNodeName())
                            && "none".equals(track.getAttributes().item(1).getNodeValue())) {
                        //Adjust the change time
                        track.getAttributes().item(2).setNodeValue(String.valueOf((int) (100 * timeFactor)));
                        // Skipping here keeps the change time just written from being overwritten
                        // by the fixed clip duration below.
                        continue;
                    }
                    // Every other track whose third attribute is clipDuration gets the same fixed
                    // length, whatever the speed or totalTimeMills.
                    if ("clipDuration".equals(track.getAttributes().item(2).getNodeName())) {
                        track.getAttributes().item(2).setNodeValue("18000000");
                    }
                }
            }

            NodeList effectNodeList = document.getElementsByTagName("effect");

            for (int i = 0; i < effectNodeList.getLength(); i++) {
                Node effectNode = effectNodeList.item(i);
                // Effects with no attributes, including non-element nodes in the list, are left
                // untouched.
                if (effectNode.getAttributes() == null || effectNode.getAttributes().item(0) == null) {
                    continue;
                }
                NodeList paramNodeList = effectNode.getChildNodes();
                // The peak changeValue is tracked per effect, not per animation, so a later
                // animation in the same effect is compared against values seen in earlier ones.
                double changeValueTemp = 0;
                for (int j = 0; j < paramNodeList.getLength(); j++) {
                    Node paramNode = paramNodeList.item(j);
                    if (paramNode instanceof Element) {
                        if ("animation".equals(paramNode.getNodeName())) {
                            // An animation counts as changeValue when any of its attributes is
                            // type="changeValue". Only then are its keyframe values collected and
                            // rescaled.
                            boolean changeValueFlag = false;
                            for (int k = 0; k < paramNode.getAttributes().getLength(); k++) {
                                Node nodeValue = paramNode.getAttributes().item(k);
                                if ("type".equals(nodeValue.getNodeName())
                                        && "changeValue".equals(nodeValue.getNodeValue())) {
                                    changeValueFlag = true;
                                }
                            }

                            // Keyframes are the element children; the instanceof check skips the
                            // whitespace text nodes between them.
                            NodeList animationNodeList = paramNode.getChildNodes();
                            for (int k = 0; k < animationNodeList.getLength(); k++) {
                                Node animationNode = animationNodeList.item(k);
                                if (animationNode instanceof Element) {
                                    NamedNodeMap attributes = animationNode.getAttributes();
                                    for (int l = 0; l < attributes.getLength(); l++) {
                                        Node n = attributes.item(l);
                                        if ("time".equals(n.getNodeName())) {
                                            String timeValue = n.getNodeValue();
                                            // Speed 1 shifts times so that the keyframe at 100
                                            // lands on the total. With totalTimeMills 3000 and
                                            // factor 2, time 50 becomes 3000 - 200 + 100 = 2900,
                                            // and time 100 becomes 3000. Other speed codes write
                                            // the time back unchanged. A non-integer time throws
                                            // NumberFormatException, which is caught below.
                                            if (speed == 0 || speed == 2) {
                                                timeValue = String.valueOf((int) (Integer.parseInt(timeValue) * timeFactor));
                                            } else if (speed == 1) {
                                                timeValue = "" + (int) (totalTimeMills - 100 * timeFactor + Integer.parseInt(timeValue) * timeFactor);
                                            }
                                            n.setNodeValue(timeValue);
                                        }
                                        if (changeValueFlag && "value".equals(n.getNodeName())) {
                                            double value = Double.valueOf(n.getNodeValue());
                                            if (value > changeValueTemp) {
                                                changeValueTemp = value;
                                            }
                                        }
                                    }
                                }
                            }
                            // A speedRatio of exactly 0.1f skips the value rescale. For a positive
                            // ratio the peak cancels out and the multiplier is 2.25 / speedRatio:
                            // speedRatio 0.45 gives 5, so a value of 0.2 becomes 1.0000. For a
                            // ratio of zero or below the multiplier stays 1, and values are only
                            // clamped at zero and rewritten with four decimals.
                            if (changeValueFlag && changeValueTemp > 0 && Math.abs(speedRatio - 0.1f) != 0) {
                                double calculateValue = 1;
                                if (speedRatio > 0) {
                                    calculateValue = 1 * changeValueTemp / (speedRatio / 2.25) / changeValueTemp;
                                }
                                for (int k = 0; k < animationNodeList.getLength(); k++) {
                                    Node animationNode = animationNodeList.item(k);
                                    if (animationNode instanceof Element) {
                                        NamedNodeMap attributes = animationNode.getAttributes();
                                        for (int l = 0; l < attributes.getLength(); l++) {
                                            Node n = attributes.item(l);
                                            if ("value".equals(n.getNodeName())) {
                                                double tempv = Math.max(Double.valueOf(n.getNodeValue())
                                                        * calculateValue, 0);
                                                // Locale.US keeps the decimal separator a dot
                                                // whatever the device locale, so the numbers stay
                                                // parseable.
                                                n.setNodeValue(String.format(Locale.US, "%.4f", tempv));
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                }
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both after success and after a caught exception; in the second case the partly
        // edited document is still serialized.
        if (document == null) {
            return "";
        }
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer;
        String result = "";
        try {
            transformer = transformerFactory.newTransformer();
            // The output is text collected in a StringWriter; the encoding property is recorded in
            // the XML declaration.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            StreamResult streamResult = new StreamResult(writer);
            DOMSource source = new DOMSource(document);
            transformer.transform(source, streamResult);
            result = writer.toString();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }


        // Transformer failures are logged and leave result as empty text.
        return result;
    }

    /**
     * Applies the same timing rules as adjustStoryboardXml to layer-based storyboards. First the
     * root duration is set. Then none-typed layers get their keyframes packed against the end.
     * Finally every animation is either handled by one of the none-type helpers or scaled
     * generically. The edited document is written to result.xml in the input's directory, and that
     * path is returned.
     */
    public static String adjustStoryboardFile(String storyboardFilePath, long totalTimeMills, int speed, float speedRatio) {
        if (TextUtils.isEmpty(storyboardFilePath)) {
            return "";
        }
        float timeFactor = 1;
        if (speedRatio > 0) {
            timeFactor = speedRatio * 10;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new FileInputStream(new File(storyboardFilePath)));
            NamedNodeMap docAttributes = document.getDocumentElement().getAttributes();
            for (int i = 0; i < docAttributes.getLength(); i++) {
                Node node = docAttributes.item(i);
                if ("duration".equals(node.getNodeName())) {
                    // Only the first duration attribute on the root is changed, to 100 times the
                    // factor, for example 200 for speedRatio 0.2.
                    node.setNodeValue("" + ((int) (timeFactor * 100)));
                    break;
                }
            }

            NodeList layerList = document.getElementsByTagName("layer");
            for (int i = 0; i < layerList.getLength(); i++) {
                Node layer = layerList.item(i);
                // Layers are matched by tag anywhere in the tree. The type check reads the second
                // attribute by position, as the track pass in adjustStoryboardXml does.
                if (layer instanceof Element) {
                    //Whether the source of track is none type
                    if (speed == 2 && "type".equals(layer.getAttributes().item(1).getNodeName())
                            && "none".equals(layer.getAttributes().item(1).getNodeValue())) {
                        //Adjust the change time
                        NodeList paramSetNodeList = layer.getChildNodes();
                        for (int j = 0; j < paramSetNodeList.getLength(); j++) {
                            Node paramSet = paramSetNodeList.item(j);
                            if ("paramSet".equals(paramSet.getNodeName())) {
                                NodeList animationNodeList = paramSet.getChildNodes();
                                for (int n = 0; n < animationNodeList.getLength(); n++) {
                                    Node animation = animationNodeList.item(n);
                                    if ("animation".equals(animation.getNodeName())) {
                                        NodeList keyframeList = animation.getChildNodes();
                                        // keyframes are counted back from the end, one time unit apart
                                        int counter = 0;
                                        // Walks the children from the last down to index 1; index
                                        // 0 is never visited. With factor 2 the last element
                                        // keyframe gets time 200, the one before it 199, and so
                                        // on. Only the first attribute is checked for the time
                                        // name, and counter advances for every element even when
                                        // that attribute is something else.
                                        for (int m = keyframeList.getLength() - 1; m > 0; m--) {
                                            Node keyFrame = keyframeList.item(m);
                                            if (keyFrame instanceof Element) {
                                                NamedNodeMap attributes = keyFrame.getAttributes();
                                                Node p = attributes.item(0);
                                                if ("time".equals(p.getNodeName())) {
                                                    p.setNodeValue(String.valueOf((int) (timeFactor * 100) - counter));
                                                }
                                                counter++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every animation element is visited, including those already edited in the layer pass
            // above, so keyframes under a none-typed layer can be rewritten again here.
            NodeList effectNodeList = document.getElementsByTagName("animation");
            for (int i = 0; i < effectNodeList.getLength(); i++) {
                Node animation = effectNodeList.item(i);
                if (!(animation instanceof Element)) {
                    continue;
                }

                NodeList useless = animation.getChildNodes();
                // The helpers are tried in order and short-circuit: a none-typed transform parent
                // is checked first, then a none-typed grandparent. Either one rescales the times
                // itself and skips the generic handling below. The list named useless is the
                // keyframe list they edit.
                if (!handleNoneTransform(animation, useless, speed, timeFactor)
                        && !handleNoneTypeParent(animation, useless, speed, timeFactor)) {
                    //1、Whether the animation has changeValue
                    boolean changeValueFlag = false;
                    // Unlike in adjustStoryboardXml, the peak starts at zero for each animation,
                    // so it is computed per animation.
                    double changeValueTemp = 0;
                    for (int k = 0; k < animation.getAttributes().getLength(); k++) {
                        Node nodeValue = animation.getAttributes().item(k);
                        if ("type".equals(nodeValue.getNodeName())
                                && "changeValue".equals(nodeValue.getNodeValue())) {
                            changeValueFlag = true;
                        }
                    }
                        NodeList keyFrameList = animation.getChildNodes();
                        for (int l = 0; l < keyFrameList.getLength(); l++) {
                            Node keyFrame = keyFrameList.item(l);
                            if (keyFrame instanceof Element) {
                                NamedNodeMap attributes = keyFrame.getAttributes();
                                for (int m = 0; m < attributes.getLength(); m++) {
                                    Node n = attributes.item(m);
                                    if ("time".equals(n.getNodeName())) {
                                        String timeValue = n.getNodeValue();
                                        if (speed == 0 || speed == 2) {
                                            timeValue = String.valueOf((int) (Integer.parseInt(timeValue) * timeFactor));
                                        } else if (speed == 1) {
                                            timeValue = "" + (int) (totalTimeMills - 100 * timeFactor + Integer.parseInt(timeValue) * timeFactor);
                                        }
                                        n.setNodeValue(timeValue);
                                    }
                                    if (changeValueFlag && "value".equals(n.getNodeName())) {
                                        double value = Double.valueOf(n.getNodeValue());
                                        if (value > changeValueTemp) {
                                            changeValueTemp = value;
                                        }
                                    }
                                }
                            }
                        }
                        // Same value rescale as in adjustStoryboardXml: the multiplier is 2.25 /
                        // speedRatio when the ratio is positive, the step is skipped at exactly
                        // 0.1f, and values are clamped at zero and written with four decimals.
                        if (changeValueFlag && changeValueTemp > 0 && Math.abs(speedRatio - 0.1f) != 0) {
                            double calculateValue = 1;
                            if (speedRatio > 0) {
                                //keep the change trends
                                calculateValue = 1 * changeValueTemp / (speedRatio / 2.25) / changeValueTemp;
                            }

                            for (int p = 0; p < keyFrameList.getLength(); p++) {
                                Node keyFrame = keyFrameList.item(p);
                                if (keyFrame instanceof Element) {
                                    NamedNodeMap attributes = keyFrame.getAttributes();
                                    for (int q = 0; q < attributes.getLength(); q++) {
                                        Node n = attributes.item(q);
                                        if ("value".equals(n.getNodeName())) {
                                            double tempv = Math.max(Double.valueOf(n.getNodeValue()) * calculateValue, 0);
                                            n.setNodeValue(String.format(Locale.US, "%.4f", tempv));
                                        }
                                    }
                                }
                            }
                        }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed read or parse returns empty text and writes no file.
        if (document == null) {
            return "";
        }
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        String res = "";
        try {
            Transformer transformer = transformerFactory.newTransformer();
            String parentPath = new File(storyboardFilePath).getParent();
            // The path is set before writing, so it is returned even when the transform throws and
            // no file is produced.
            res = parentPath + File.separator + "result.xml";
            File resultFile = new File(res);
            if (resultFile.exists()) {
                // An existing result.xml is removed first, so each call replaces the previous
                // output in that directory.
                resultFile.delete();
            }
            // Indentation is turned on for the file output, unlike the text output of
            // adjustStoryboardXml.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            document.setXmlStandalone(true);
            transformer.transform(new DOMSource(document), new StreamResult(resultFile));
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Treats the argument as a file path, parses it, and reports whether the root tag equals
     * storyboard3d, the literal lowercased with whitespace removed. The tag comparison itself is
     * case-sensitive. Any failure, including a missing file, is logged and yields false, and the
     * stream is closed in every case.
     */
    public static boolean isStoryboard3d(String xmlContent) {
        boolean flag = false;
        if (!TextUtils.isEmpty(xmlContent)) {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = null;
            FileInputStream inputStream = null;
            try {
                builder = builderFactory.newDocumentBuilder();
                inputStream = new FileInputStream(new File(xmlContent));
                Document doc = builder.parse(inputStream);
                Element root = doc.getDocumentElement();
                if (!TextUtils.isEmpty(root.getTagName()) && TextUtils.equals("Storyboard 3D".toLowerCase().replaceAll("\\s*", ""), root.getTagName())) {
                    flag = true;
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "isStoryboard3d, error : " + e.getMessage());
            } finally {
                Utils.closeQuietly(inputStream);
            }
        }
        return flag;
    }

    /**
     * Returns the name of the fx file whose aspect ratio is closest to the given ratio.
     *
     * @param videoRatio
     */
    public static String getClosestFxFileName(float videoRatio) {
        // Arrays.asList is a view over aspectRatios, so sorting reorders the shared static array
        // itself.
        List<AspectRatio> aspectRatioList = Arrays.asList(aspectRatios);
        // Entries are ordered by absolute distance from videoRatio. For 1.5, fx4v3.xml (1.333,
        // distance 0.167) comes before fx.xml (1.778, distance 0.278). Collections.sort is stable,
        // so equal distances keep their current order, which depends on earlier calls.
        Collections.sort(aspectRatioList, new Comparator<AspectRatio>() {
            @Override
            public int compare(AspectRatio o1, AspectRatio o2) {
                if (Math.abs((videoRatio - o1.getRatio())) - Math.abs((videoRatio - o2.getRatio())) > 0) {
                    return 1;
                }
                if (Math.abs((videoRatio - o1.getRatio())) - Math.abs((videoRatio - o2.getRatio())) < 0) {
                    return -1;
                }
                return 0;
            }

        });
        // The array holds seven entries, so index 0 always exists.
        return aspectRatioList.get(0).getFileName();
    }

    /**
     * True selects adjustStoryboardFile, which returns a written file path; false selects
     * adjustStoryboardXml, which returns XML text. The argument named timeFactor arrives as
     * speedRatio and is multiplied by ten inside either method.
     */
    public static String adjustStoryboard(boolean isStoryboardFile, String input, long totalDuration, int speed, float timeFactor) {
        return isStoryboardFile ? adjustStoryboardFile(input, totalDuration, speed, timeFactor) : adjustStoryboardXml(input, totalDuration, speed, timeFactor);
    }

    public static String getFilterFilePath(String filterDir, float aspectRatio) {
        // The fixed subdirectory name filter is appended. A null filterDir becomes the text null
        // through concatenation, so findFilterFile never receives null from here.
        String dirPath = filterDir + File.separator + "filter";
        return findFilterFile(dirPath, aspectRatio);
    }

    public static String findFilterFile(String dirPath, float aspectRatio) {
        if (TextUtils.isEmpty(dirPath)) {
            Debugger.logError(TAG, "getFilterFilePath, fileDir is null ");
            return null;
        }
        // Paths under assets:/ are not checked on disk; the nearest fx name is appended directly.
        if (dirPath.startsWith("assets:/")) {
            String targetFileName = getClosestFxFileName(aspectRatio);
            Debugger.logDebug(TAG, "aspectRatio");
            return dirPath + File.separator + targetFileName;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Debugger.logError(TAG, "getRatioFilePath file e");
            return null;
        }
        // File.list returns null on an I/O failure, and the order of the names is unspecified.
        // When several names contain the target, which one is returned is therefore not fixed.
        String[] nestFiles = dirFile.list();
        if (nestFiles != null && nestFiles.length > 0) {
            String targetFileName = getClosestFxFileName(aspectRatio);
            if (TextUtils.isEmpty(targetFileName)) {
                Debugger.logError(TAG, "getFilterFilePath, no cartoon fx file for this ratio ");
                return null;
            }
            for (int i = 0; i < nestFiles.length; i++) {
                String filterFilePath = nestFiles[i];
                // Matching uses contains, so any name that includes the target also matches.
                // fx.xml is not contained in any of the other six names, so those never collide
                // with it.
                if (filterFilePath.contains(targetFileName)) {
                    return dirPath + File.separator + filterFilePath;
                }
            }

        } else {
            Debugger.logError(TAG, "getXmlFilePath, dirFile has no child file");
            return null;
        }
        // Reached when no listed name contains the target.
        return null;
    }

    /**
     * Returns true after rescaling when the animation's parent has at least two attributes, the
     * first with the value transform and the second named type with the value none. Attributes are
     * taken by position, so a different attribute order leaves the check false.
     */
    private static Boolean handleNoneTransform(Node animation, NodeList kfList, int speed, float timeFactor) {
        Node transform = animation.getParentNode();
        NamedNodeMap transAttrs = transform.getAttributes();
        if (transAttrs.getLength() >= 2) {
            Node name = transAttrs.item(0);
            Node type = transAttrs.item(1);
            if (name != null && type != null
                    && TextUtils.equals(name.getNodeValue(), "transform")
                    && TextUtils.equals(type.getNodeName(), "type")
                    && TextUtils.equals(type.getNodeValue(), "none")) {
                // handle none type
                rescaleTimes(kfList, speed, timeFactor);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks two levels up, to the element holding the animation's parent, and matches its type
     * attribute by name. The value none rescales the keyframes and returns true.
     */
    private static Boolean handleNoneTypeParent(Node animation, NodeList kfList, int speed, float timeFactor) {
        Node anim = animation.getParentNode();
        Node source = anim.getParentNode();
        NamedNodeMap childAttrs = source.getAttributes();
        if (childAttrs.getLength() > 0 && childAttrs.getNamedItem("type") != null) {
            if (TextUtils.equals(childAttrs.getNamedItem("type").getNodeValue(), "none")) {
                rescaleTimes(kfList, speed, timeFactor);
                return true;
            }
        }
        return false;
    }

    /**
     * First finds the largest keyframe time, then sets every element keyframe's time to the factor
     * times that peak, with child index 1 getting one less. With a peak of 100 and factor 2, all
     * times become 200 except the one at index 1, which becomes 199. Index 1 is the first element
     * when whitespace text sits at index 0. Speed 1 leaves times untouched, and codes other than
     * 0, 1 and 2 write the value back unchanged.
     */
    private static void rescaleTimes(NodeList kfList, int speed, float timeFactor) {
        double lastFrame = 0;
        for (int i = 0; i < kfList.getLength(); i++) {
            Node kf = kfList.item(i);
            if (kf instanceof Element) {
                NamedNodeMap attrs = kf.getAttributes();
                for (int j = 0; j < attrs.getLength(); j++) {
                    Node n = attrs.item(j);
                    if ("time".equals(n.getNodeName())) {
                        // Parsed with Integer.parseInt, so a fractional time throws and aborts the
                        // whole adjustment into the caller's catch.
                        double time = Integer.parseInt(n.getNodeValue());
                        if (lastFrame < time) {
                            lastFrame = time;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < kfList.getLength(); i++) {
            Node kf = kfList.item(i);
            if (kf instanceof Element) {
                NamedNodeMap attrs = kf.getAttributes();
                for (int j = 0; j < attrs.getLength(); j++) {
                    Node n = attrs.item(j);
                    if ("time".equals(n.getNodeName()) && speed != 1) {
                        String timeValue = n.getNodeValue();
                        if (speed == 0 || speed == 2) {
                            timeValue = String.valueOf((int) (i == 1 ? (timeFactor * lastFrame - 1) : (timeFactor * lastFrame)));
                        }
                        n.setNodeValue(timeValue);
                    }
                }
            }
        }
    }

    /**
     * Builds two repeating tracks on source :1. The first is blurred by startBlur and transformed
     * with the backLayer scale and rotation at zero translation; the second is transformed with
     * every frontLayer value. A key missing from either map is concatenated as the text null.
     */
    public static String buildBlurStoryboard(float startBlur, Map<String, String> frontLayer
            , Map<String, String> backLayer, int sceneWidth, int sceneHeight) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<storyboard sceneHeight=\"" + sceneHeight + "\" sceneWidth=\"" + sceneWidth + "\">\n" +
                "<trackGroup>\n" +
                "<track clipDuration=\"1\" clipStart=\"0\" repeat=\"true\" source=\":1\">\n" +
                "<effect name=\"fastBlur\">\n" +
                "<param name=\"radius\" value=\"" + startBlur + "\" />\n" +
                "</effect>\n" +
                "<effect name=\"transform\">\n" +
                "<param name=\"scaleX\" value=\"" + backLayer.get("scaleX") + "\" />\n" +
                "<param name=\"scaleY\" value=\"" + backLayer.get("scaleY") + "\" />\n" +
                "<param name=\"transX\" value=\"0\" />\n" +
                "<param name=\"transY\" value=\"0\" />\n" +
                "<param name=\"rotationZ\" value=\"" + backLayer.get("rotationZ") + "\" />\n" +
                "</effect>\n" +
                "</track>\n\n" +
                "<track clipDuration=\"1\" clipStart=\"0\" repeat=\"true\" source=\":1\">\n" +
                "<effect name=\"transform\">\n" +
                "<param name=\"scaleX\" value=\"" + frontLayer.get("scaleX") + "\" />\n" +
                "<param name=\"scaleY\" value=\"" + frontLayer.get("scaleY") + "\" />\n" +
                "<param name=\"transX\" value=\"" + frontLayer.get("transX") + "\" />\n" +
                "<param name=\"transY\" value=\"" + frontLayer.get("transY") + "\" />\n" +
                "<param name=\"rotationZ\" value=\"" + frontLayer.get("rotationZ") + "\" />\n" +
                "</effect>\n" +
                "</track>\n" +
                "</trackGroup>\n" +
                "</storyboard>";
    }

    /**
     * Inserts trackXml before the first occurrence of <track, which also matches <trackGroup>, so
     * in the blur storyboard it lands before the group. Without that text, indexOf returns -1 and
     * insert throws StringIndexOutOfBoundsException; an empty storyboard returns null instead.
     */
    public static String insertTrackXml(String trackXml, String storyboard) {
        if (TextUtils.isEmpty(storyboard)) {
            return null;
        }
        int location = storyboard.indexOf("<track");
        StringBuilder builder = new StringBuilder(storyboard);
        builder.insert(location, trackXml);
        return builder.toString();
    }

    /**
     * One repeating track on source :1 that lasts clipDuration and carries no effects.
     */
    public static String buildBlankStoryboard(int sceneWidth, int sceneHeight, long clipDuration) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<storyboard sceneWidth=\"" + sceneWidth + "\" sceneHeight=\"" + sceneHeight + "\">\n" +
                "\t<track source=\":1\" clipStart=\"0\" repeat=\"true\" clipDuration=\"" + clipDuration + "\"/>\n" +
                "</storyboard>";
    }

    /**
     * Like the blank storyboard but not repeating, with a transform anchored at 0, 0 and the
     * remaining parameters taken from the map; missing keys become the text null.
     */
    public static String buildTransformStoryboard(int sceneWidth, int sceneHeight, Map<String, String> transform, long clipDuration) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<storyboard sceneWidth=\"" + sceneWidth + "\" sceneHeight=\"" + sceneHeight + "\">\n" +
                "\t<track source=\":1\" clipStart=\"0\"  clipDuration=\"" + clipDuration + "\">\n" +
                "\t\t<effect name=\"transform\">\n" +
                "\t\t\t<param name=\"anchorX\" value=\"0\"/>\n" +
                "\t\t\t<param name=\"anchorY\" value=\"0\"/>\n" +
                "\t\t\t<param name=\"scaleX\" value=\"" + transform.get("scaleX") + "\"/>\n" +
                "\t\t\t<param name=\"scaleY\" value=\"" + transform.get("scaleY") + "\"/>\n" +
                "\t\t\t<param name=\"rotationZ\" value=\"" + transform.get("rotationZ") + "\"/>\n" +
                "\t\t\t<param name=\"transX\" value=\"" + transform.get("transX") + "\"/>\n" +
                "\t\t\t<param name=\"transY\" value=\"" + transform.get("transY") + "\"/>\n" +
                "\t\t</effect>\n" +
                "\t</track>\n" +
                "</storyboard>";
    }

    public static String buildSourceStoryboard(int width, int height, String source, long duration) {
        // The longer side is used for both sides of the first track, so 1080 by 1920 gives a 1920
        // square whatever the scene shape. The :1 track that lasts duration follows it.
        int maxLength = width < height ? height : width;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<storyboard sceneWidth=\"" + width + "\" sceneHeight=\"" + height + "\">\n" +
                "\t<track source=\"" + source + "\" width=\"" + maxLength + "\" height=\"" + maxLength + "\" clipStart=\"0\" repeat=\"true\" clipDuration=\"1\"/>\n" +
                "\t<track source=\":1\" clipStart=\"0\" clipDuration=\"" + duration + "\"/>\n" +
                "</storyboard>";
    }

}
