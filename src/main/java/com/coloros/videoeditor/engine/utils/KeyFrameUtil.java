/*
 * Turns a clip's transform keyframes into a storyboard XML string and edits such strings to add,
 * rebuild or remove a blur layer; it also splits keyframes between two clips and hit-tests
 * keyframes on a zoomed timeline. buildStoryboardXml writes a storyboard holding one track with a
 * transform effect made of animation keys and static params. addBlurDataToXml wraps that track in
 * a trackGroup, placed after a fastBlur track whose clipDuration is 1. updateBlurStrength rebuilds
 * that group with a new radius and scene size, and removeBlurDataFromXml restores the flat layout,
 * each finding the keyframe track only by its clipDuration not being "1". transferKeyFrames and
 * findKeyFrameAt both rely on isNearInZoomView, whose pixel window comes from two dimension
 * resources read once when the class loads.
 */
package com.coloros.videoeditor.engine.utils;

import android.text.TextUtils;
import android.util.ArraySet;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.ui.ZoomUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FullName: com.coloros.videoeditor.engine.utils.KeyFrameUtil
 * Description: 关键帧工具类
 */
public class KeyFrameUtil {
    // 关键帧图片更新width的一半
    private static final int keyFrameHalfWidth = (int) AppUtil.getInstance().getAppGlobal().getContext()
            .getResources().getDimension(R.dimen.editor_key_frame_half_width);
    // 关键帧选择框右侧的空白宽度
    private static final int keyFrameSelectRightSpace = (int) AppUtil.getInstance().getAppGlobal().getContext()
            .getResources().getDimension(R.dimen.editor_key_frame_select_right_space);

    /**
     * 获取构建storyboard xml需要的数据
     *
     * @param keyFrameInfoList 关键关键帧信息集合
     * @param width            EditorProject素材宽度
     * @param height           EditorProject素材高度
     * @param duration         EditorProject素材时长
     * @param startTime        第一个关键帧时间
     * @return String
     */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    public static String buildStoryboardXml(List<BaseKeyFrameInfo> keyFrameInfoList,
                                            int width, int height, long duration, long startTime) {
        String storyboardXmlStr = "";
        // Fewer than two keyframes cannot form a single animation pair, so a null, empty or
        // one-element list returns the empty string without building a document.
        if (keyFrameInfoList == null || keyFrameInfoList.size() <= 1) {
            return storyboardXmlStr;
        }

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // storyboardXmlStr is assigned only after serialization succeeds, so any exception thrown
        // while building or transforming leaves the result as the empty string after the catch
        // logs it.
        try (StringWriter stringWriter = new StringWriter()) {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();
            doc.setXmlStandalone(true);

            // root <storyboard>
            Element storyboardElement = doc.createElement("storyboard");
            doc.appendChild(storyboardElement);
            // storyboard属性
            storyboardElement.setAttribute("sceneWidth", String.valueOf(width));
            storyboardElement.setAttribute("sceneHeight", String.valueOf(height));

            // This call sorts the caller's keyFrameInfoList in place by time, so the caller sees
            // the reordered list afterwards.
            appendKeyFrameTrack(doc, storyboardElement, keyFrameInfoList, duration, startTime);

            StreamResult streamResult = new StreamResult(stringWriter);
            TransformerFactory tf = TransformerFactory.newInstance();
            // A Transformer created without a stylesheet copies the DOM as is, and no output
            // properties such as indentation are set here.
            Transformer transformer = tf.newTransformer();
            transformer.transform(new DOMSource(doc), streamResult);
            storyboardXmlStr = stringWriter.getBuffer().toString();
        } catch (Exception e) {
            Debugger.e("KeyFrameUtil", "setupStoryboardXml, error : " + e.getMessage());
        }
        return storyboardXmlStr;
    }

    /**
     * 更新模糊效果的强度
     *
     * @param inputStrXml 原始xml
     * @param scaleMap    缩放参数
     * @param sceneWidth  场景宽度
     * @param sceneHeight 场景高度
     * @param blurStrength 模糊强度
     * @return String
     */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    public static String updateBlurStrength(String inputStrXml, Map<String, String> scaleMap,
                                            int sceneWidth, int sceneHeight, float blurStrength) {
        // Unlike addBlurDataToXml and removeBlurDataFromXml, which hand back the input, an empty
        // input here yields an empty string.
        if (TextUtils.isEmpty(inputStrXml)) {
            return "";
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 不展开实体引用
        factory.setExpandEntityReferences(false);
        String outputXmlStr = "";
        ByteArrayInputStream bin = null;
        try (StringWriter stringWriter = new StringWriter()) {
            DocumentBuilder dBuilder = factory.newDocumentBuilder();
            bin = new ByteArrayInputStream(inputStrXml.getBytes(StandardCharsets.UTF_8));
            // Malformed XML makes parse throw, which the catch turns into an empty result rather
            // than the original string.
            Document doc = dBuilder.parse(bin);

            // root <storyboard>
            NodeList storyboardList = doc.getElementsByTagName("storyboard");
            Element storyboardElement = null;
            // Only the first storyboard element gets the new scene size; if there is none, nothing
            // is resized and no error is raised.
            if (storyboardList.getLength() > 0) {
                Node storyboardNode = storyboardList.item(0);
                if (storyboardNode instanceof Element) {
                    storyboardElement = (Element) storyboardNode;
                    storyboardElement.setAttribute("sceneWidth", String.valueOf(sceneWidth));
                    storyboardElement.setAttribute("sceneHeight", String.valueOf(sceneHeight));
                }
            }

            // 引用package的轨道，将此类轨道移动到最后面
            Element referenceTrackElement = null;
            NodeList trackGroupList = doc.getElementsByTagName("trackGroup");
            Element trackGroupElement = null;
            // Only the first trackGroup in document order is rebuilt.
            if (trackGroupList.getLength() > 0 && trackGroupList.item(0) instanceof Element) {
                trackGroupElement = (Element) trackGroupList.item(0);
            }
            // getElementsByTagName collects every track in the document in document order, and the
            // DOM keeps this list live, so it shrinks as tracks are removed.
            NodeList trackList = doc.getElementsByTagName("track");
            // Walking from the end keeps the remaining indices valid while removeChild shrinks the
            // live list; a forward walk would skip the element that slides into each removed slot.
            for (int i = trackList.getLength() - 1; i >= 0; i--) {
                Node trackNode = trackList.item(i);
                if (!(trackNode instanceof Element)) {
                    continue;
                }
                Element trackElement = (Element) trackNode;
                String clipDuration = trackElement.getAttribute("clipDuration");
                String oneDuration = String.valueOf(1);
                // Blur tracks written by appendBlurEffectTrack carry clipDuration "1", so the
                // first track met from the end with any other value is kept as the reference; e.g.
                // a group of [blur "1", keyframe "5000000"] selects the keyframe track on the
                // first step.
                if (referenceTrackElement == null && !TextUtils.equals(clipDuration, oneDuration)) {
                    referenceTrackElement = trackElement;
                }
                if (trackGroupElement != null) {
                    // removeChild requires each track to be a direct child of this group; a track
                    // anywhere else throws a DOMException, which the catch turns into an empty
                    // result.
                    trackGroupElement.removeChild(trackNode);
                }
            }

            // Without a trackGroup no tracks are removed and no blur track is added, so only the
            // scene size changes.
            if (trackGroupElement != null) {
                // 设置关键帧的过滤效果
                appendBlurEffectTrack(doc, trackGroupElement, scaleMap, blurStrength);
                // Every earlier blur track was removed in the loop, so repeated calls replace the
                // blur layer instead of stacking it, and the new blur track always precedes the
                // reference track.
                trackGroupElement.appendChild(referenceTrackElement);
            }

            StreamResult streamResult = new StreamResult(stringWriter);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(new DOMSource(doc), streamResult);
            outputXmlStr = stringWriter.getBuffer().toString();
        } catch (Exception e) {
            Debugger.e("KeyFrameUtil", "updateBlurStrength, error : " + e.getMessage());
        } finally {
            // Closing a ByteArrayInputStream has no effect, so the IOException branch only
            // satisfies the checked exception that close declares.
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    Debugger.e("KeyFrameUtil", "updateBlurStrength, close error");
                }
            }
        }
        return outputXmlStr;
    }

    /**
     * 为关键帧xml追加模糊的数据
     *
     * @param inputStrXml 原始xml
     * @param scaleMap    缩放参数
     * @param blurStrength 模糊强度
     * @return String
     */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    public static String addBlurDataToXml(String inputStrXml, Map<String, String> scaleMap, float blurStrength) {
        // Empty input or a null scaleMap returns the input unchanged, but once parsing starts any
        // failure yields an empty string instead.
        if (TextUtils.isEmpty(inputStrXml) || scaleMap == null) {
            return inputStrXml;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 不展开实体引用
        factory.setExpandEntityReferences(false);
        String outputXmlStr = "";
        InputStream bin = null;
        try (StringWriter stringWriter = new StringWriter()) {
            DocumentBuilder dBuilder = factory.newDocumentBuilder();
            bin = new ByteArrayInputStream(inputStrXml.getBytes(StandardCharsets.UTF_8));
            Document doc = dBuilder.parse(bin);

            // root <storyboard>
            NodeList storyboardList = doc.getElementsByTagName("storyboard");
            if (storyboardList.getLength() > 0) {
                Node storyboardNode = storyboardList.item(0);
                if (storyboardNode instanceof Element) {
                    Element storyboardElement = (Element) storyboardNode;
                    // 追加轨道组标签
                    Element trackGroupElement = doc.createElement("trackGroup");
                    // The new group is appended after every existing child of the storyboard.
                    storyboardElement.appendChild(trackGroupElement);

                    NodeList trackList = doc.getElementsByTagName("track");
                    // If the storyboard has no track, the empty trackGroup still stays in the
                    // output and no blur track is added.
                    if (trackList.getLength() > 0) {
                        // 将引用轨道转移到轨道组中
                        Node referenceTrackNode = trackList.item(0);
                        // The first track in document order is taken as the keyframe track;
                        // removeChild throws if that track is not a direct child of the
                        // storyboard, which ends in an empty result.
                        storyboardElement.removeChild(referenceTrackNode);

                        // 设置关键帧的过滤效果
                        appendBlurEffectTrack(doc, trackGroupElement, scaleMap, blurStrength);
                        // 追加到轨道组最后
                        trackGroupElement.appendChild(referenceTrackNode);
                    }
                }
            }

            StreamResult streamResult = new StreamResult(stringWriter);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(new DOMSource(doc), streamResult);
            outputXmlStr = stringWriter.getBuffer().toString();
        } catch (Exception e) {
            Debugger.e("KeyFrameUtil", "addBlurDataToXml, error : " + e.getMessage());
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    Debugger.e("KeyFrameUtil", "addBlurDataToXml, close error");
                }
            }
        }
        return outputXmlStr;
    }

    /**
     * 删除关键帧xml中的模糊相关数据
     *
     * @param inputStrXml 原始xml
     * @return String
     */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    public static String removeBlurDataFromXml(String inputStrXml) {
        // An empty input is handed back as is, without parsing.
        if (TextUtils.isEmpty(inputStrXml)) {
            return inputStrXml;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 不展开实体引用
        factory.setExpandEntityReferences(false);
        String outputXmlStr = "";
        ByteArrayInputStream bin = null;
        try (StringWriter stringWriter = new StringWriter()) {
            DocumentBuilder dBuilder = factory.newDocumentBuilder();
            bin = new ByteArrayInputStream(inputStrXml.getBytes(StandardCharsets.UTF_8));
            Document doc = dBuilder.parse(bin);

            // root <storyboard>
            NodeList storyboardList = doc.getElementsByTagName("storyboard");
            if (storyboardList.getLength() > 0) {
                Node storyboardNode = storyboardList.item(0);
                if (storyboardNode instanceof Element) {
                    Element storyboardElement = (Element) storyboardNode;
                    NodeList referTrackList = doc.getElementsByTagName("track");
                    Element referenceTrackElement = null;
                    // The forward scan stops at the first track whose clipDuration is not "1", so
                    // it depends on the keyframe track's duration never being exactly 1.
                    for (int i = 0; i < referTrackList.getLength(); i++) {
                        Node trackNode = referTrackList.item(i);
                        if (!(trackNode instanceof Element)) {
                            continue;
                        }
                        Element trackElement = (Element) trackNode;
                        String clipDuration = trackElement.getAttribute("clipDuration");
                        String oneDuration = String.valueOf(1);
                        if (!TextUtils.equals(clipDuration, oneDuration)) {
                            referenceTrackElement = trackElement;
                            break ;
                        }
                    }

                    NodeList trackGroupList = doc.getElementsByTagName("trackGroup");
                    // Removing the first trackGroup drops every blur track inside it in one step.
                    if (trackGroupList.getLength() > 0) {
                        Node trackGroupNode = trackGroupList.item(0);
                        // removeChild throws unless the trackGroup is a direct child of the
                        // storyboard, and the catch then returns an empty string.
                        storyboardElement.removeChild(trackGroupNode);
                    }

                    // appendChild moves the reference track out of the detached group to the end
                    // of the storyboard, undoing the layout addBlurDataToXml creates.
                    storyboardElement.appendChild(referenceTrackElement);
                }
            }

            StreamResult streamResult = new StreamResult(stringWriter);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(new DOMSource(doc), streamResult);
            outputXmlStr = stringWriter.getBuffer().toString();
        } catch (Exception e) {
            Debugger.e("KeyFrameUtil", "removeBlurDataFromXml, error : " + e.getMessage());
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    Debugger.e("KeyFrameUtil", "removeBlurDataFromXml, close error");
                }
            }
        }
        return outputXmlStr;
    }

    /**
     * 追加模糊效果的xml轨道
     *
     * @param doc XML Document
     * @param trackGroupElement 轨道组
     * @param scaleMap 缩放参数
     * @param blurStrength 模糊强度
     */
    private static void appendBlurEffectTrack(Document doc, Element trackGroupElement,
                                              Map<String, String> scaleMap, float blurStrength) {
        // 追加一个模糊效果轨道
        Element blurEffectTrack = doc.createElement("track");
        // The blur track is appended before callers append the reference track, so it ends up
        // ahead of it in the group.
        trackGroupElement.appendChild(blurEffectTrack);
        blurEffectTrack.setAttribute("source", ":1");
        blurEffectTrack.setAttribute("clipStart", String.valueOf(0));
        // clipDuration "1" is the marker the other XML methods use to tell a blur track from the
        // keyframe track; source, start and repeat are fixed values.
        blurEffectTrack.setAttribute("clipDuration", String.valueOf(1));
        blurEffectTrack.setAttribute("repeat", String.valueOf(true));

        //模糊效果
        Element fastBlurEffectElement = doc.createElement("effect");
        blurEffectTrack.appendChild(fastBlurEffectElement);
        fastBlurEffectElement.setAttribute("name", "fastBlur");

        //模糊效果参数
        Element effectParamElement = doc.createElement("param");
        fastBlurEffectElement.appendChild(effectParamElement);
        effectParamElement.setAttribute("name", "radius");
        // blurStrength is written with String.valueOf(float), e.g. 12.5f becomes "12.5".
        effectParamElement.setAttribute("value", String.valueOf(blurStrength));

        //缩放参数
        Element transformEffectElement = doc.createElement("effect");
        blurEffectTrack.appendChild(transformEffectElement);
        transformEffectElement.setAttribute("name", "transform");
        // Translation of the blur track is fixed at 0, while scale and rotation are copied
        // verbatim from the scaleMap entries "scaleX", "scaleY" and "rotationZ".
        appendParam(doc, transformEffectElement, "transX", String.valueOf(0));
        appendParam(doc, transformEffectElement, "transY", String.valueOf(0));
        appendParam(doc, transformEffectElement, "scaleX", scaleMap.get("scaleX"));
        appendParam(doc, transformEffectElement, "scaleY", scaleMap.get("scaleY"));
        appendParam(doc, transformEffectElement, "rotationZ", scaleMap.get("rotationZ"));
    }

    /**
     * 追加关键帧轨道
     *
     * @param doc              XML Document
     * @param storyboardElement <storyboard>标签
     * @param keyFrameInfoList 关键帧数据集合
     * @param duration         EditorProject素材时长
     * @param startTime        第一个关键帧的时间
     */
    private static void appendKeyFrameTrack(Document doc, Element storyboardElement,
                                            List<BaseKeyFrameInfo> keyFrameInfoList, long duration, long startTime) {
        // 追加一个轨道
        Element trackElement = doc.createElement("track");
        // One track spans the whole clip: it starts at 0 and its clipDuration is the passed
        // duration.
        storyboardElement.appendChild(trackElement);
        trackElement.setAttribute("source", ":1");
        trackElement.setAttribute("clipStart", String.valueOf(0));
        trackElement.setAttribute("clipDuration", String.valueOf(duration));

        // 在这个轨道中保存关键帧数据(transform)
        Element effectElement = doc.createElement("effect");
        trackElement.appendChild(effectElement);
        // This transform effect receives one animation element per changing property plus static
        // param elements for properties that hold one non-default value.
        effectElement.setAttribute("name", "transform");

        // ArraySet compares entries with equals, so each set keeps one copy of every distinct
        // Float value.
        Set<Float> translateXSet = new ArraySet<>();
        Set<Float> translateYSet = new ArraySet<>();
        Set<Float> scaleXSet = new ArraySet<>();
        Set<Float> scaleYSet = new ArraySet<>();
        Set<Float> rotationSet = new ArraySet<>();

        // The sort is in place and ascending by time, so consecutive indices below are
        // neighbouring keyframes.
        Collections.sort(keyFrameInfoList, new Comparator<BaseKeyFrameInfo>() {
            @Override
            public int compare(BaseKeyFrameInfo o1, BaseKeyFrameInfo o2) {
                return (int) (o1.getTime() - o2.getTime());
            }
        });
        for (int i = 0; i < keyFrameInfoList.size(); i++) {
            // The body runs only while a next keyframe exists, so a list of n frames yields n - 1
            // pairs.
            if (i + 1 < keyFrameInfoList.size()) {
                BaseKeyFrameInfo keyFrameInfo1 = keyFrameInfoList.get(i);
                BaseKeyFrameInfo keyFrameInfo2 = keyFrameInfoList.get(i + 1);
                // A property gets keys only for pairs where it changes, with times made relative
                // to startTime; e.g. frames at 2,000,000 and 5,000,000 with startTime 2,000,000
                // and x going from 0 to 0.3 give transX keys at 0 and 3000.
                if (keyFrameInfo1.getX() != keyFrameInfo2.getX()) {
                    addAnimationKeys(doc, effectElement, "transX", keyFrameInfo1.getTime() - startTime,
                            keyFrameInfo1.getX(), keyFrameInfo2.getTime() - startTime, keyFrameInfo2.getX());
                }
                if (keyFrameInfo1.getY() != keyFrameInfo2.getY()) {
                    addAnimationKeys(doc, effectElement, "transY", keyFrameInfo1.getTime() - startTime,
                            keyFrameInfo1.getY(), keyFrameInfo2.getTime() - startTime, keyFrameInfo2.getY());
                }
                if (keyFrameInfo1.getScaleX() != keyFrameInfo2.getScaleX()) {
                    addAnimationKeys(doc, effectElement, "scaleX", keyFrameInfo1.getTime() - startTime,
                            keyFrameInfo1.getScaleX(), keyFrameInfo2.getTime() - startTime, keyFrameInfo2.getScaleX());
                }
                if (keyFrameInfo1.getScaleY() != keyFrameInfo2.getScaleY()) {
                    addAnimationKeys(doc, effectElement, "scaleY", keyFrameInfo1.getTime() - startTime,
                            keyFrameInfo1.getScaleY(), keyFrameInfo2.getTime() - startTime, keyFrameInfo2.getScaleY());
                }
                if (keyFrameInfo1.getRotation() != keyFrameInfo2.getRotation()) {
                    addAnimationKeys(doc, effectElement, "rotationZ", keyFrameInfo1.getTime() - startTime,
                            keyFrameInfo1.getRotation(), keyFrameInfo2.getTime() - startTime, keyFrameInfo2.getRotation());
                }

                // Only the first frame of each pair is recorded, so the sets hold the values of
                // every keyframe except the last.
                translateXSet.add(keyFrameInfo1.getX());
                translateYSet.add(keyFrameInfo1.getY());
                scaleXSet.add(keyFrameInfo1.getScaleX());
                scaleYSet.add(keyFrameInfo1.getScaleY());
                rotationSet.add(keyFrameInfo1.getRotation());
            }
        }

        List<Float> translateXList = new ArrayList<>(translateXSet);
        List<Float> translateYList = new ArrayList<>(translateYSet);
        List<Float> scaleXList = new ArrayList<>(scaleXSet);
        List<Float> scaleYList = new ArrayList<>(scaleYSet);
        List<Float> rotationList = new ArrayList<>(rotationSet);

        // A static param is written only when exactly one distinct value was recorded and it
        // differs from the default: 0 for translation and rotation, 1.0 for scale.
        if (translateXList.size() == 1 && translateXList.get(0) != 0) {
            appendParam(doc, effectElement, "transX", String.valueOf(translateXList.get(0)));
        }
        if (translateYList.size() == 1 && translateYList.get(0) != 0) {
            appendParam(doc, effectElement, "transY", String.valueOf(translateYList.get(0)));
        }
        // E.g. if every recorded scaleX is 1.5, a scaleX param "1.5" is added; if all are 1.0,
        // nothing is written, because 1.0 is the default.
        if (scaleXList.size() == 1 && scaleXList.get(0) != 1.0) {
            appendParam(doc, effectElement, "scaleX", String.valueOf(scaleXList.get(0)));
        }

        if (scaleYList.size() == 1 && scaleYList.get(0) != 1.0) {
            appendParam(doc, effectElement, "scaleY", String.valueOf(scaleYList.get(0)));
        }

        if (rotationList.size() == 1 && rotationList.get(0) != 0) {
            appendParam(doc, effectElement, "rotationZ", String.valueOf(rotationList.get(0)));
        }
    }

    /**
     * 增加关键帧
     *
     * @param doc         XML Document
     * @param effectElement  <effect>标签
     * @param animKey     关键帧key
     * @param startKeyTime 起始时间点
     * @param startKeyVal 起始时间点的值
     * @param endKeyTime 结束时间点
     * @param endKeyVal 结束时间点的值
     */
    private static void addAnimationKeys(Document doc, Element effectElement, String animKey,
                                         long startKeyTime, float startKeyVal,
                                         long endKeyTime, float endKeyVal) {
        // An animation element already made for this property is reused, so all pairs for one
        // property gather under a single animation; at this point the effect holds only animation
        // children, because params are appended after the pair loop.
        NodeList animationNodeList = effectElement.getChildNodes();
        Element animationElement = null;
        for (int i = 0; i < animationNodeList.getLength(); i++) {
            Node node = animationNodeList.item(i);
            if (node instanceof Element) {
                Element childElement = (Element) node;
                String paramName = childElement.getAttribute("paramName");
                if (TextUtils.equals(animKey, paramName)) {
                    animationElement = childElement;
                    break ;
                }
            }
        }
        if (animationElement == null) {
            // 追加动画
            animationElement = doc.createElement("animation");
            // New animations are appended in the order properties first change across the sorted
            // pairs.
            effectElement.appendChild(animationElement);
            animationElement.setAttribute("paramName", animKey);
        }

        // 关键帧1
        Element keyElement1 = doc.createElement("key");
        // Each pair adds both endpoints, so a middle keyframe is written twice; three frames a, b,
        // c with x changing each time give transX keys a, b, b, c.
        animationElement.appendChild(keyElement1);
        // Integer division truncates, e.g. a relative time of 3,000,999 becomes "3000".
        keyElement1.setAttribute("time", String.valueOf(startKeyTime / 1000));
        keyElement1.setAttribute("value", String.valueOf(startKeyVal));

        // 关键帧2
        Element keyElement2 = doc.createElement("key");
        animationElement.appendChild(keyElement2);
        keyElement2.setAttribute("time", String.valueOf(endKeyTime / 1000));
        keyElement2.setAttribute("value", String.valueOf(endKeyVal));
    }

    /**
     * 追加效果参数标签
     *
     * @param doc             XML Document
     * @param trackElement    <effect>标签
     * @param idName          效果参数的名字
     * @param idValue         效果参数的值
     */
    private static void appendParam(Document doc, Element trackElement, String idName, String idValue) {
        // The element argument can be any effect; both the keyframe transform and the blur track's
        // transform use this helper.
        Element effectParamElement = doc.createElement("param");
        trackElement.appendChild(effectParamElement);
        effectParamElement.setAttribute("name", idName);
        effectParamElement.setAttribute("value", idValue);
    }

    /**
     * 将所选的关键帧转移给目标剪辑
     * @param keyFrameInfoList 原剪辑的所有关键帧
     * @param oldVideoClip 原剪辑
     * @param newVideoClip 目标剪辑
     * @param newInPoint 移动分割点的位置
     * @param oldClipStartTime 原剪辑的开始时间
     * @param newClipStartTime 目标剪辑的开始时间
     */
    public static void transferKeyFrames(List<BaseKeyFrameInfo> keyFrameInfoList, IVideoClip oldVideoClip,
            IVideoClip newVideoClip, long newInPoint, long oldClipStartTime, long newClipStartTime) {
        // 关键帧排序
        Collections.sort(keyFrameInfoList, new Comparator<BaseKeyFrameInfo>() {
            // The in-place sort makes index 0 the earliest and the last index the latest keyframe,
            // and the list must not be empty because get(0) follows. The split is then mapped into
            // keyframe time: newInPoint 8,000,000, old in point 5,000,000 and oldClipStartTime
            // 1,000,000 give 4,000,000.
            @Override
            public int compare(BaseKeyFrameInfo o1, BaseKeyFrameInfo o2) {
                return (int) (o1.getTime() - o2.getTime());
            }
        });

        // 本次点击区域所对应的时间点
        long inTimeInClip = newInPoint - oldVideoClip.getInPoint() + oldClipStartTime;
        // 点击区域位于第一个关键帧左侧
        if (inTimeInClip <= keyFrameInfoList.get(0).getTime()) {
            // 应用第一个关键帧的数据
            BaseKeyFrameInfo baseKeyFrameInfo = keyFrameInfoList.get(0);
            // With the split at or before the first keyframe, the old clip keeps no keyframes and
            // only takes the first keyframe's pose as a static transform, while every keyframe
            // moves to the new clip.
            applyKeyFrameValues(oldVideoClip, baseKeyFrameInfo);

            for (BaseKeyFrameInfo tempKeyFrameInfo : keyFrameInfoList) {
                // New objects are created, so the new clip's keyframes are distinct from those in
                // the old list.
                BaseKeyFrameInfo newKeyFrameInfo = new BaseKeyFrameInfo();
                // Adding the old in point and subtracting oldClipStartTime gives timeline time,
                // then the new clip's in point and start time map it back; e.g. 6,000,000 +
                // 5,000,000 - 1,000,000 - 8,000,000 + 3,000,000 = 5,000,000.
                long newTime = tempKeyFrameInfo.getTime() + oldVideoClip.getInPoint() - oldClipStartTime
                        - newVideoClip.getInPoint() + newClipStartTime;
                newKeyFrameInfo.setTime(newTime);
                newKeyFrameInfo.setX(tempKeyFrameInfo.getX());
                newKeyFrameInfo.setY(tempKeyFrameInfo.getY());
                newKeyFrameInfo.setScaleX(tempKeyFrameInfo.getScaleX());
                newKeyFrameInfo.setScaleY(tempKeyFrameInfo.getScaleY());
                newKeyFrameInfo.setRotation(tempKeyFrameInfo.getRotation());
                newVideoClip.addKeyFrame(newKeyFrameInfo);
            }
        } else if (inTimeInClip >= keyFrameInfoList.get(keyFrameInfoList.size() - 1).getTime()) {
            // 本次点击区域位于最后一个关键帧右侧
            // 保留左侧的关键帧
            for (BaseKeyFrameInfo tempKeyFrameInfo : keyFrameInfoList) {
                // The same objects go back to the old clip with their times unchanged, and the new
                // clip receives no keyframes, only the last keyframe's pose.
                oldVideoClip.addKeyFrame(tempKeyFrameInfo);
            }
            // 应用最后一个关键帧的数据
            BaseKeyFrameInfo baseKeyFrameInfo = keyFrameInfoList.get(keyFrameInfoList.size() - 1);
            applyKeyFrameValues(newVideoClip, baseKeyFrameInfo);
        } else {
            // 本次点击区域位于第一个关键帧和最后关键帧之间
            boolean isTouchedKeyFrame = false;
            // Here the split lies strictly between the first and last keyframe times, which is
            // impossible with one keyframe, so this check always holds.
            if (keyFrameInfoList.size() > 1) {
                for (int i = 0; i < keyFrameInfoList.size(); i++) {
                    // 检测是否点击到关键帧
                    if (isNearInZoomView(keyFrameInfoList.get(i).getTime(), inTimeInClip)) {
                        // 将此关键帧加入原剪辑
                        keyFrameInfoList.get(i).setTime(inTimeInClip);
                        // The keyframe near the split is retimed to the split point in place and
                        // added to the old clip; if several keyframes fall within the pixel
                        // window, each is treated this way.
                        oldVideoClip.addKeyFrame(keyFrameInfoList.get(i));

                        // 将此关键帧同步到新剪辑的第一个位置
                        BaseKeyFrameInfo newKeyFrameInfo = new BaseKeyFrameInfo();
                        // This is the split point in the new clip's time base; when newInPoint
                        // equals the new clip's in point it is just newClipStartTime.
                        newKeyFrameInfo.setTime(newInPoint - newVideoClip.getInPoint() + newClipStartTime);
                        newKeyFrameInfo.setX(keyFrameInfoList.get(i).getX());
                        newKeyFrameInfo.setY(keyFrameInfoList.get(i).getY());
                        newKeyFrameInfo.setScaleX(keyFrameInfoList.get(i).getScaleX());
                        newKeyFrameInfo.setScaleY(keyFrameInfoList.get(i).getScaleY());
                        newKeyFrameInfo.setRotation(keyFrameInfoList.get(i).getRotation());
                        newVideoClip.addKeyFrame(newKeyFrameInfo);
                        isTouchedKeyFrame = true;
                    } else {
                        // Keyframes strictly before the split return to the old clip as the same
                        // objects; those at or after it go to the new clip as shifted copies.
                        if (inTimeInClip > keyFrameInfoList.get(i).getTime()) {
                            // 将点击点左侧的关键帧加入原剪辑
                            oldVideoClip.addKeyFrame(keyFrameInfoList.get(i));
                        } else {
                            // 将点击点右侧的关键帧加入新剪辑
                            BaseKeyFrameInfo newKeyFrameInfo = new BaseKeyFrameInfo();
                            // The same time shift as in the first branch.
                            long newTime = keyFrameInfoList.get(i).getTime() + oldVideoClip.getInPoint() - oldClipStartTime
                                    - newVideoClip.getInPoint() + newClipStartTime;
                            newKeyFrameInfo.setTime(newTime);
                            newKeyFrameInfo.setX(keyFrameInfoList.get(i).getX());
                            newKeyFrameInfo.setY(keyFrameInfoList.get(i).getY());
                            newKeyFrameInfo.setScaleX(keyFrameInfoList.get(i).getScaleX());
                            newKeyFrameInfo.setScaleY(keyFrameInfoList.get(i).getScaleY());
                            newKeyFrameInfo.setRotation(keyFrameInfoList.get(i).getRotation());
                            newVideoClip.addKeyFrame(newKeyFrameInfo);
                        }
                    }
                }
            }

            BaseVideoClipEffect transform = IVideoClip.getTransformEffect(oldVideoClip);
            // A keyframe is synthesized only when no keyframe snapped to the split; both clips
            // then get one at the split, so the old clip ends and the new clip starts on the same
            // pose.
            if (transform != null && !isTouchedKeyFrame) {
                // The sampling time is the split's offset from the old clip's in point, and the
                // five values are read from the old clip's transform effect at that time.
                long time = newInPoint - oldVideoClip.getInPoint();
                float transX = transform.getFloatValAtTime("Trans X", time);
                float transY = transform.getFloatValAtTime("Trans Y", time);
                float scaleX = transform.getFloatValAtTime("Scale X", time);
                float scaleY = transform.getFloatValAtTime("Scale Y", time);
                float rotation = transform.getFloatValAtTime("Rotation", time);

                // 构建一个当前坐标的关键帧
                BaseKeyFrameInfo oldKeyFrameInfo = new BaseKeyFrameInfo();
                oldKeyFrameInfo.setTime(inTimeInClip);
                oldKeyFrameInfo.setX(transX);
                oldKeyFrameInfo.setY(transY);
                oldKeyFrameInfo.setScaleX(scaleX);
                oldKeyFrameInfo.setScaleY(scaleY);
                oldKeyFrameInfo.setRotation(rotation);
                // The synthesized keyframe is timed at inTimeInClip, the split in the old clip's
                // keyframe time base.
                oldVideoClip.addKeyFrame(oldKeyFrameInfo);

                // 构建当前坐标的第一帧关键帧
                BaseKeyFrameInfo newKeyFrameInfo = new BaseKeyFrameInfo();
                newKeyFrameInfo.setTime(newInPoint - newVideoClip.getInPoint() + newClipStartTime);
                newKeyFrameInfo.setX(transX);
                newKeyFrameInfo.setY(transY);
                newKeyFrameInfo.setScaleX(scaleX);
                newKeyFrameInfo.setScaleY(scaleY);
                newKeyFrameInfo.setRotation(rotation);
                newVideoClip.addKeyFrame(newKeyFrameInfo);
            }
        }
    }

    /**
     * 应用关键帧的数据
     *
     * @param videoClip 待应用关键帧数据的剪辑
     * @param keyFrameInfo 关键数据集合
     */
    private static void applyKeyFrameValues(IVideoClip videoClip, BaseKeyFrameInfo keyFrameInfo) {
        // A null clip or keyframe leaves everything untouched.
        if (videoClip == null || keyFrameInfo == null) {
            return ;
        }
        BaseVideoClipEffect transform = IVideoClip.getTransformEffect(videoClip);
        // Clips without a transform effect are skipped silently.
        if (transform == null) {
            return;
        }
        // Clips on the main track are written with setLocalFloatValue and others with
        // setFloatValue, each receiving the same five parameters.
        if (videoClip.isInMainTrack()) {
            transform.setLocalFloatValue("Trans X", keyFrameInfo.getX());
            transform.setLocalFloatValue("Trans Y", keyFrameInfo.getY());
            transform.setLocalFloatValue("Scale X", keyFrameInfo.getScaleX());
            transform.setLocalFloatValue("Scale Y", keyFrameInfo.getScaleY());
            transform.setLocalFloatValue("Rotation", keyFrameInfo.getRotation());
        } else {
            transform.setFloatValue("Trans X", keyFrameInfo.getX());
            transform.setFloatValue("Trans Y", keyFrameInfo.getY());
            transform.setFloatValue("Scale X", keyFrameInfo.getScaleX());
            transform.setFloatValue("Scale Y", keyFrameInfo.getScaleY());
            transform.setFloatValue("Rotation", keyFrameInfo.getRotation());
        }
    }

    /**
     * Zoom View是否距离一个关键帧较进
     *
     * @param currentZoomTime 需要判断的Zoom View上的moveTime
     * @param targetZoomTime 目标关键帧
     * @return boolean， 是否距离较近
     */
    public static boolean isNearInZoomView(long currentZoomTime, long targetZoomTime) {
        // Both times are converted to scaled pixels at the current zoom and truncated to int, so
        // the test works in screen pixels rather than time.
        int currentPixelWidth = (int) ZoomUtil.getInstance().timeToScaledPixels(currentZoomTime);
        int targetPixelWidth = (int) ZoomUtil.getInstance().timeToScaledPixels(targetZoomTime);

        // 在关键帧左侧一半到右侧一整个的位置可以选择关键帧
        if (currentPixelWidth - keyFrameHalfWidth <= targetPixelWidth
                && currentPixelWidth + keyFrameHalfWidth * 2 - keyFrameSelectRightSpace >= targetPixelWidth) {
            // The target is near when it lies in [current - half, current + 2 * half -
            // rightSpace]; e.g. half 10, rightSpace 4 and current 100 accept targets 90 through
            // 116.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前时间点(相对于原素材的位置)
     * 是否点击到了关键帧
     *
     * @param videoClip 待检测的剪辑
     * @param currentTime 当前时间点(相对于原素材的位置)
     * @return BaseKeyFrameInfo
     */
    public static BaseKeyFrameInfo findKeyFrameAt(IVideoClip videoClip, long currentTime) {
        // A null clip, or one without keyframes, has nothing to hit.
        if (videoClip == null) {
            return null;
        }
        List<BaseKeyFrameInfo> keyFrameInfoList = videoClip.getKeyFrameList();
        if (keyFrameInfoList == null || keyFrameInfoList.isEmpty()) {
            return null;
        }

        // 原素材裁剪时间
        long inPoint = videoClip.getTrimIn();
        // 图片素材的裁剪时间
        if (videoClip.getVideoType() == 1) {
            // For video type 1, the image trim-in replaces the regular trim-in as the offset
            // subtracted from keyframe times.
            inPoint = videoClip.getImageTrimIn();
        }

        // The list is scanned in its stored order, not sorted here, and the first keyframe whose
        // pixel window covers the point is returned.
        for (BaseKeyFrameInfo keyFrameInfo : keyFrameInfoList) {
            // Keyframe times minus the trim-in and the current time minus the clip's in point are
            // both brought to clip-relative times before the pixel comparison.
            if (isNearInZoomView(keyFrameInfo.getTime() - inPoint,
                    currentTime - videoClip.getInPoint())) {
                return keyFrameInfo;
            }
        }
        // No keyframe's window covers the point.
        return null;
    }
}
