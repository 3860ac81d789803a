/*
 * Converts a storyboard XML description into property form, which is marked by a stretch attribute
 * on the first track element, and writes the result beside the source file.
 * handleSplitDataToPropertyData parses the file and returns its path untouched when it is already
 * converted. Otherwise it edits the parsed DOM in place with one of two rewrites, chosen by
 * whether a "filter" entry exists in the same directory. buildSplitDocument replaces the first
 * trackGroup with a new stretched track carrying generated effects. applyStretchAndKeyExpressions
 * stretches every track and scales changeValue keys by an amplitude expression. The edited
 * document is then written to property.xml, while isPropertyXml applies the same first-track test
 * without converting.
 */
package com.coloros.videoeditor.engine.utils;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 属性xml数据转换.
 */
public class PropertyUtils {

    /**
     * 判断是否已是属性xml数据（首个track节点带有stretch属性）.
     *
     * @param propertyDataPath 属性数据路径
     * @return true：是、false：否
     */
    public static boolean isPropertyXml(String propertyDataPath) {
        // An empty or null path answers false without touching the file system.
        if (TextUtils.isEmpty(propertyDataPath)) {
            return false;
        }
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        Document propertyDocument = null;
        // Any parse or I/O failure is only logged, which leaves the document null so the method
        // answers false.
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            File file = new File(propertyDataPath);
            propertyDocument = documentBuilder.parse(new FileInputStream(file));
        } catch (Exception e) {
            Debugger.logError("PropertyUtils",
                    "isPropertyXml, document error : " + e.getMessage());
        }
        if (null == propertyDocument) {
            return false;
        }
        NodeList trackNodes = propertyDocument.getElementsByTagName("track");
        // Only the first track in document order is checked; later tracks may lack stretch.
        Node trackNode = trackNodes.item(0);
        return trackNode != null && trackNode.getAttributes() != null && trackNode.getAttributes().getNamedItem("stretch") != null;
    }

    /**
     * xml属性数据处理.
     *
     * @param filePath 属性数据路径
     * @return 新生成的属性xml路径
     */
    public static String handleSplitDataToPropertyData(String filePath) {
        // The empty string is the failure result both for a missing path and for a file that
        // cannot be parsed.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        Document propertyDocument = null;
        File file = new File(filePath);
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            propertyDocument = documentBuilder.parse(new FileInputStream(file));
        } catch (Exception e) {
            Debugger.logError("PropertyUtils",
                    "handleSplitDataToPropertyData, document error : " + e.getMessage());
        }

        if (null == propertyDocument) {
            return "";
        }
        NodeList trackNodes = propertyDocument.getElementsByTagName("track");
        Node trackNode = trackNodes.item(0);
        // This is the same first-track test as isPropertyXml; an already converted file is
        // returned by its own path and nothing is written.
        if (trackNode != null && trackNode.getAttributes() != null && trackNode.getAttributes().getNamedItem("stretch") != null) {
            return filePath;
        }
        Document document;
        // The parent is the directory holding the input, and a null parent also selects the
        // stretch rewrite because hasFilterDir answers false for it. Both rewrites change the
        // parsed document and hand back the same object.
        if (hasFilterDir(file.getParent())) {
            document = buildSplitDocument(propertyDocument);
        } else {
            document = applyStretchAndKeyExpressions(propertyDocument);
        }
        TransformerFactory tf = TransformerFactory.newInstance();
        String propertyDataPath = "";
        try {
            Transformer transformer = tf.newTransformer();
            DOMSource source1 = new DOMSource(document);

            // The output path is fixed before any file work, so it is returned even when writing
            // fails later; only a failure in creating the transformer leaves the empty string.
            // Each run replaces any earlier property.xml in that directory.
            propertyDataPath = file.getParent() + File.separator + "property.xml";
            File outputFile = new File(propertyDataPath);
            if (!outputFile.exists()) {
                // If the file cannot be created, the path is returned with nothing written to it.
                if (!outputFile.createNewFile()) {
                    return propertyDataPath;
                }
            } else {
                outputFile.delete();
            }
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The StreamResult receives the output file's absolute path taken from its URI, so the
            // transformer writes that file itself.
            StreamResult result = new StreamResult(outputFile.toURI().getPath());
            document.setXmlStandalone(true);
            transformer.transform(source1, result);
        } catch (Exception e) {
            Debugger.logError("PropertyUtils",
                    "handleSplitDataToPropertyData, error : " + e.getMessage());
        }
        return propertyDataPath;
    }

    private static Document applyStretchAndKeyExpressions(
            Document document1) {
        // Every track gets stretch="true", replacing any existing value, so the converted file
        // passes the first-track test.
        NodeList storyboardNodes1 = document1.getElementsByTagName("track");
        if (storyboardNodes1 != null && storyboardNodes1.getLength() > 0) {
            int length = storyboardNodes1.getLength();
            for (int i = 0; i < length; i++) {
                Node node = storyboardNodes1.item(i);
                NamedNodeMap namedNodeMap = node.getAttributes();
                if (namedNodeMap != null) {
                    Attr attrStretch = document1.createAttribute("stretch");
                    attrStretch.setValue("true");
                    namedNodeMap.setNamedItem(attrStretch);
                }
            }
            // With two or more tracks, a last track of type "none" is dropped from the first
            // storyboard element; a lone track is kept whatever its type.
            if (length > 1) {
                Node nodeLast = storyboardNodes1.item(length - 1);
                NamedNodeMap namedNodeMapLast = nodeLast.getAttributes();
                if (namedNodeMapLast != null) {
                    Node typeNode = namedNodeMapLast.getNamedItem("type");
                    if (typeNode != null && "none".equals(typeNode.getNodeValue())) {
                        document1.getElementsByTagName("storyboard")
                                .item(0)
                                .removeChild(nodeLast);
                    }
                }
            }
        }

        // Only animations whose type is "changeValue" are rewritten; any other or missing type is
        // skipped.
        NodeList animationNodes1 = document1.getElementsByTagName("animation");
        if (animationNodes1 != null && animationNodes1.getLength() > 0) {
            int length = animationNodes1.getLength();
            for (int i = 0; i < length; i++) {
                Node animationNode1 = animationNodes1.item(i);
                NamedNodeMap animationNamedNodeMap1 = animationNode1.getAttributes();
                if (animationNamedNodeMap1 != null) {
                    Node typeNode = animationNamedNodeMap1.getNamedItem("type");
                    if (typeNode == null || !"changeValue".equals(typeNode.getNodeValue())) {
                        continue;
                    }
                }
                NodeList keyNodes = animationNode1.getChildNodes();
                if (keyNodes == null || keyNodes.getLength() <= 0) {
                    continue;
                }
                int keyLength = keyNodes.getLength();
                // Only element children that carry both time and value attributes are changed;
                // text nodes such as whitespace between keys are skipped.
                for (int j = 0; j < keyLength; j++) {
                    Node keyNode = keyNodes.item(j);
                    if (!(keyNode instanceof Element)) {
                        continue;
                    }
                    NamedNodeMap keyNamedNodeMap = keyNode.getAttributes();
                    if (keyNamedNodeMap == null) {
                        continue;
                    }
                    Node timeNode = keyNamedNodeMap.getNamedItem("time");
                    Node valueNode = keyNamedNodeMap.getNamedItem("value");
                    if (timeNode == null || valueNode == null) {
                        continue;
                    }
                    String value = valueNode.getNodeValue();
                    // Each value other than the exact string "0" is wrapped; for example "150"
                    // becomes "expr:150*amplitude", and "0.0" is wrapped too because it does not
                    // equal "0".
                    if (!"0".equals(value)) {
                        valueNode.setNodeValue("expr:" + value + "*amplitude");
                    }
                }
            }
        }
        return document1;
    }

    private static Document buildSplitDocument(Document document) {
        Node trackGroupNode = null;
        Node transformEffectNode = null;
        // Only the first trackGroup is used, and its children are searched from the end, so the
        // last child named "transform" is taken.
        NodeList trackGroupNodes = document.getElementsByTagName("trackGroup");
        if (trackGroupNodes != null && trackGroupNodes.getLength() > 0) {
            trackGroupNode = trackGroupNodes.item(0);
            NodeList groupItemNodes = trackGroupNode.getChildNodes();
            if (groupItemNodes != null && groupItemNodes.getLength() > 0) {
                for (int i = groupItemNodes.getLength() - 1; i >= 0; i--) {
                    Node groupItemNode = groupItemNodes.item(i);
                    NamedNodeMap groupItemNamedNodeMap = groupItemNode.getAttributes();
                    if (groupItemNamedNodeMap != null) {
                        Node groupItemNameNode = groupItemNamedNodeMap.getNamedItem("name");
                        if (groupItemNameNode != null
                                && "transform".equals(groupItemNameNode.getNodeValue())) {
                            transformEffectNode = groupItemNode;
                            break;
                        }
                    }
                }
            }
        }
        Node storyboardNode = document.getElementsByTagName("storyboard").item(0);
        // The new track plays source ":1" from clip start 0 for a clip duration of 100 and carries
        // stretch="true", so the output passes the first-track test. It has no type attribute, so
        // the later search for a "none" track cannot remove it.
        Element trackNew = document.createElement("track");
        Attr trackSource = document.createAttribute("source");
        trackSource.setValue(":1");
        trackNew.setAttribute("source", ":1");
        trackNew.setAttribute("clipStart", "0");
        trackNew.setAttribute("clipDuration", "100");
        trackNew.setAttribute("stretch", "true");
        // Appended as the last child of the first storyboard element; its effects follow in the
        // order wrapping, cameraDistortion, zoomBlur.
        storyboardNode.appendChild(trackNew);
        if (transformEffectNode != null) {
            // The deep copy is made before the trackGroup holding the original is removed below,
            // so the copy keeps its animations and params. The copy is renamed "wrapping" and
            // given wrapMode mirroredRepeat.
            Node wrapEffectNode = transformEffectNode.cloneNode(true);
            Node wrapEffectNameNode = wrapEffectNode.getAttributes().getNamedItem("name");
            wrapEffectNameNode.setNodeValue("wrapping");
            appendParam(document, (Element) wrapEffectNode, "wrapMode", "mirroredRepeat");
            trackNew.appendChild(wrapEffectNode);
        }
        Element cameraEffectNode = document.createElement("effect");
        cameraEffectNode.setAttribute("name", "cameraDistortion");
        Element cameraAnimationNode = document.createElement("animation");
        cameraAnimationNode.setAttribute("paramName", "intensity");
        // The camera distortion intensity eases from 0.2 at time 0 with outQuad down to 0 at time
        // 40; these keys hold plain values, not amplitude expressions.
        appendKey(document, cameraAnimationNode, 0, 0.2f, "outQuad");
        appendKey(document, cameraAnimationNode, 40, 0.0f, null);
        cameraEffectNode.appendChild(cameraAnimationNode);
        appendParam(document, cameraEffectNode, "centerX", "0");
        appendParam(document, cameraEffectNode, "centerY", "0");
        appendParam(document, cameraEffectNode, "k1X", "-0.1");
        appendParam(document, cameraEffectNode, "k2X", "0");
        appendParam(document, cameraEffectNode, "k3X", "0");
        appendParam(document, cameraEffectNode, "k1Y", "-1");
        appendParam(document, cameraEffectNode, "k2Y", "0");
        appendParam(document, cameraEffectNode, "k3Y", "0");
        trackNew.appendChild(cameraEffectNode);

        Element zoomBlurEffectNode = document.createElement("effect");
        zoomBlurEffectNode.setAttribute("name", "zoomBlur");
        Element zoomBlurAnimationNode = document.createElement("animation");
        zoomBlurAnimationNode.setAttribute("paramName", "length");
        zoomBlurAnimationNode.setAttribute("type", "changeValue");
        // Through appendExpressionKey the positive values become "expr:200.0*amplitude" and
        // "expr:300.0*amplitude", while the zero keys stay "0.0". The blur length therefore falls
        // from 200 to 0 by time 4, holds until 94 and rises to 300 at 99, each scaled by
        // amplitude.
        appendExpressionKey(document, zoomBlurAnimationNode, 0, 200f, "outSine");
        appendExpressionKey(document, zoomBlurAnimationNode, 4, 0f, null);
        appendExpressionKey(document, zoomBlurAnimationNode, 94, 0f, "sinSine");
        appendExpressionKey(document, zoomBlurAnimationNode, 99, 300f, null);
        zoomBlurEffectNode.appendChild(zoomBlurAnimationNode);
        trackNew.appendChild(zoomBlurEffectNode);

        // The original group is removed only after its transform effect has been copied.
        if (trackGroupNode != null) {
            storyboardNode.removeChild(trackGroupNode);
        }

        // Removes only the first track of type "none"; when there is none, the storyboard keeps
        // all its tracks.
        Node trackNoneNode = findElementByAttribute(document, "track", "type", "none");
        if (trackNoneNode != null) {
            storyboardNode.removeChild(trackNoneNode);
        }
        return document;
    }

    /**
     * xml属性数据处理.
     *
     * @param document 参数
     * @param element  参数
     * @param name     参数
     * @param value    参数
     */
    private static void appendParam(Document document, Element element, String name, String value) {
        // Builds a param element with name and value attributes and appends it as the last child
        // of the given element.
        Element paramElement = document.createElement("param");
        paramElement.setAttribute("name", name + "");
        paramElement.setAttribute("value", value);
        element.appendChild(paramElement);
    }

    /**
     * xml属性数据处理.
     *
     * @param document        参数
     * @param startNodeName   参数
     * @param NodeAttribute   参数
     * @param attributeValue  参数
     * @return Node
     */
    private static Node findElementByAttribute(Document document, String startNodeName, String NodeAttribute, String attributeValue) {
        // Any empty search argument answers null without scanning.
        if (TextUtils.isEmpty(startNodeName) || TextUtils.isEmpty(NodeAttribute) || TextUtils.isEmpty(attributeValue)) {
            return null;
        }
        NodeList nodeList = document.getElementsByTagName(startNodeName);
        if (nodeList != null && nodeList.getLength() > 0) {
            int size = nodeList.getLength();
            // Scans in document order and returns the first element whose attribute exactly equals
            // the value, or null when none matches.
            for (int i = 0; i < size; i++) {
                Node node = nodeList.item(i);
                if (!(node instanceof Element)) {
                    continue;
                }
                NamedNodeMap namedNodeMap = node.getAttributes();
                if (namedNodeMap == null) {
                    continue;
                }
                Node attribute = namedNodeMap.getNamedItem(NodeAttribute);
                if (attribute != null
                        && attributeValue.equals(attribute.getNodeValue())) {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * xml属性数据处理.
     *
     * @param document        参数
     * @param animationNode   参数
     * @param time            参数
     * @param value           参数
     * @param curveMode       参数
     */
    private static void appendExpressionKey(Document document, Element animationNode, int time, float value, String curveMode) {
        Element keyNode = document.createElement("key");
        keyNode.setAttribute("time", time + "");
        // Positive values are scaled by amplitude through an expression, so 200f gives
        // "expr:200.0*amplitude". Zero and negative values are written as plain numbers such as
        // "0.0".
        if (value > 0) {
            keyNode.setAttribute("value", "expr:" + value + "*amplitude");
        } else {
            keyNode.setAttribute("value", value + "");
        }

        // A null or empty curve mode leaves the key without a curveMode attribute.
        if (!TextUtils.isEmpty(curveMode)) {
            keyNode.setAttribute("curveMode", curveMode);
        }
        animationNode.appendChild(keyNode);
    }

    private static void appendKey(Document document, Element animationNode, int time, float value, String curveMode) {
        Element keyNode = document.createElement("key");
        keyNode.setAttribute("time", time + "");
        // The value is written as a plain float string, so 0.2f gives "0.2", with no amplitude
        // expression.
        keyNode.setAttribute("value", value + "");

        if (!TextUtils.isEmpty(curveMode)) {
            keyNode.setAttribute("curveMode", curveMode);
        }

        animationNode.appendChild(keyNode);
    }

    private static boolean hasFilterDir(String path) {
        String dirPath;
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // The check passes when anything named "filter" exists in the directory, whether a file or
        // a directory.
        dirPath = path + File.separator + "filter";
        return new File(dirPath).exists();
    }
}
