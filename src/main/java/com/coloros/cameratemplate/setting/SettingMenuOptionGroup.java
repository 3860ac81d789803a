package com.coloros.cameratemplate.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.coloros.common.utils.Debugger;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds options from an XML resource whose tags are class names. Each tag other than the group
 * tag becomes one instance.
 */
public class SettingMenuOptionGroup {

    private static final Class<?>[] constructorSignature = new Class[] { Context.class, AttributeSet.class };
    /**
     * Constructors are cached by tag name across all groups, so each class is looked up only once.
     */
    private static HashMap<String, Constructor<?>> constructorMap = new HashMap<> ();
    private ArrayList<CameraMenuOption> options = null;
    private Context context = null;

    public SettingMenuOptionGroup(Context context, int menuId) {
        this.context = context;
        options = new ArrayList<>();
        inflate(menuId);
    }

    /**
     * Returns a shallow copy: the list can be changed freely, but the options inside are shared.
     */
    public ArrayList<CameraMenuOption> getOptions(){
        return (ArrayList<CameraMenuOption>)(options.clone());
    }

    private void inflate(int resId) {
        Debugger.logVerbose("SettingMenuOptionGroup", "inflate");
        // A zero id leaves the list empty without throwing.
        if (resId == 0) {
            Debugger.logError("SettingMenuOptionGroup", "Invalid resources id!");
            return;
        }
        options.clear();
        XmlPullParser xmlParser = this.context.getResources().getXml(resId);
        // The attribute set follows the parser, so each constructor reads the attributes of the
        // tag it is built for. The same args array serves every tag.
        Object[] args = new Object[]{this.context, Xml.asAttributeSet(xmlParser)};

        try {
            while (true) {
                int type = xmlParser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // The group tag only wraps the options and is not instantiated.
                if (xmlParser.getName().contains("SettingMenuOptionGroup")) {
                    continue;
                }
                Debugger.logDebug("SettingMenuOptionGroup", "inflateXml, xmlParser name:" + xmlParser.getName());
                CameraMenuOption option = this.createMenuOption(xmlParser.getName(), args);
                options.add(option);
            }

            // A resource with no option tags is an error, not an empty menu.
            if (options.size() == 0) {
                throw new InflateException("No root element found");
            }
        } catch (XmlPullParserException e) {
            throw new InflateException(e);
        } catch (IOException e) {
            throw new InflateException(xmlParser.getPositionDescription(), e);
        }
    }

    private CameraMenuOption createMenuOption(String name, Object[] args) {
        Constructor mConstructor = (Constructor)constructorMap.get(name);
        try {
            if (mConstructor == null) {
                // The name must be a fully qualified class that the context's class loader can
                // load. It needs a (Context, AttributeSet) constructor and must be a
                // CameraMenuOption.
                Class optionClass = context.getClassLoader().loadClass(name);
                mConstructor = optionClass.getConstructor(constructorSignature);
                constructorMap.put(name, mConstructor);
            }
            return (CameraMenuOption)mConstructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            throw new InflateException("Error inflating class " + name, e);
        } catch (ClassNotFoundException e) {
            throw new InflateException("No such class: " + name, e);
        } catch (Exception e) {
            throw new InflateException("While create instance of" + name, e);
        }
    }
}
