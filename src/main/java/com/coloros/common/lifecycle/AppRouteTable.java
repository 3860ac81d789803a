/*
 * Builds a fixed list of ARouter routes from class names and hands it to ARouter one group at a
 * time. When the class loads, route() resolves each name with Class.forName and derives the group
 * from the path. registerAll then collects the distinct groups in first-seen order and adds one
 * AppRouteTable per group, whose loadInto copies that group's resolved routes into ARouter's map.
 * registerBeforeInit has to run before ARouter.init, and registerAll after it. Routes whose class
 * is absent stay in ROUTES but are never loaded into ARouter.
 */
package com.coloros.common.lifecycle;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.coloros.common.utils.Debugger;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's ARouter route table: every path the code navigates to, with the activity, fragment or
 * provider it reaches. ARouter groups routes by the first segment of the path; one instance of this
 * class is the group of one segment. ARouter finds route tables made at build time by scanning the
 * app's dex files; this table is registered at run time instead, by CommonModuleLifecycle where it
 * initialises ARouter.
 */
public class AppRouteTable implements IRouteGroup {
    private static final String TAG = "AppRouteTable";

    /**
     * Built once, during class initialisation, so every Class.forName below runs the first time
     * AppRouteTable is touched; the one-argument forName also initialises each target class it
     * finds. Entry order matters only for the order in which groups are registered. If two entries
     * share a path, loadInto puts both and the later one wins.
     */
    private static final RouteMeta[] ROUTES = {
            // providers, looked up by path and cast to their _api interface
            route(RouteType.PROVIDER, "com.coloros.videoeditor.user.provider.UserProvider", "/mine/api"),
            route(RouteType.PROVIDER, "com.coloros.videoeditor.template.provider.TemplateProvider", "/template/api"),
            route(RouteType.PROVIDER, "com.coloros.videoeditor.editor.provider.ResourceProvider", "/resource/api"),
            route(RouteType.PROVIDER, "com.coloros.videoeditor.editor.provider.MaterialPickerProvider", "/material/api"),
            route(RouteType.PROVIDER, "com.coloros.videoeditor.editor.provider.PublicInterfaceProvider", "/home/public_interface"),
            route(RouteType.PROVIDER, "com.coloros.videoeditor.update.provider.UpdateProvider", "/Update/api"),
            route(RouteType.PROVIDER, "com.coloros.videoeditor.drafts.provider.DraftResourceProvider", "/Draft/resource_api"),
            route(RouteType.PROVIDER, "com.coloros.oversea.main.provider.MainPageProvider", "/home/oversea_home"),
            // fragments, built with the postcard's extras as arguments
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.template.TemplateListFragment", "/template/list"),
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.template.LikeTemplateListFragment", "/template/like"),
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.template.TemplateSpecialFragment", "/template/special"),
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.template.UGCTemplateFragment", "/template/ugc"),
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.template.fragment.TemplateUndertakeSubFragment", "/template/oversea_template"),
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.oversea.OverSeaMaterialLibFxMenuFragment", "/home/oversea_special"),
            route(RouteType.FRAGMENT, "com.coloros.oversea.category.font.FontCategoryFragment", "/home/oversea_font"),
            route(RouteType.FRAGMENT, "com.coloros.oversea.category.sticker.StickerCategoryFragment", "/home/oversea_sticker"),
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.themevideo.ThemeVideoCoverMainFragment", "/home/oversea_theme"),
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.music.ui.OverseaMusicMainFragment", "/home/oversea_music"),
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.ui.webview.SoloopWebExtFragment", "/SoloopWebExt/fragment"),
            route(RouteType.FRAGMENT, "com.coloros.videoeditor.template.fragment.SpecialTopicListFragment", "/SpecialTopic/Fragment"),
            // activities
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.MainActivity", "/home/main"),
            route(RouteType.ACTIVITY, "com.coloros.oversea.main.OverSeaMainActivity", "/home/oversea_main"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.StatementActivity", "/Statement/activity"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.BridgeActivity", "/Bridge/activity"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.editor.CompileActivity", "/Compile/activity"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.picker.MaterialPickerActivity", "/material/activity"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.limitTask.LimitTaskLandActivity", "/limit_task_land/activity"),
            route(RouteType.ACTIVITY, "com.coloros.cameratemplate.CameraActivity", "/Camera/activity"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.template.user.PersonalPageActivity", "/personal_page/activity"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.voice.VoiceTemplatePreviewActivity", "/Voice/template_preview"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.templateoperation.TemplateOperationActivity", "/TemplateOperation/activity"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.templateoperation.TemplateMultipleActivity", "/TemplateMultiple/activity"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.template.UndertakeMaterialActivity", "/template/main"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.template.edit.TemplateEditActivity", "/template/edit"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.template.templatefilter.TemplateFilterActivity", "/template/filter_template"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.template.SearchActivity", "/template/search"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.template.release.TemplateReleaseActivity", "/template/release"),
            route(RouteType.ACTIVITY, "com.coloros.videoeditor.template.TemplatePlayActivity", "/template/play"),
    };

    /**
     * The path segment this table answers for; it is compared case-sensitively, so "Update" and
     * "update" would be separate groups.
     */
    private final String group;

    /**
     * Only registerAll makes instances, one per distinct group.
     */
    private AppRouteTable(String group) {
        this.group = group;
    }

    /**
     * The group is the first path segment, as ARouter derives it when it builds a postcard. The
     * destination is named, not linked, so that common builds without the screens it routes to; a
     * destination that is not in the app is left out of its group.
     */
    private static RouteMeta route(RouteType type, String destination, String path) {
        // The path must start with '/' and contain a second '/'; otherwise indexOf returns -1,
        // substring throws, and the whole ROUTES initialisation fails. Example: "/template/list"
        // has its second slash at index 9, so the group is substring(1, 9) = "template".
        String group = path.substring(1, path.indexOf('/', 1));
        // Stays null when the class is not found; the entry is still built so that its group is
        // counted, and loadInto skips it.
        Class<?> target = null;
        try {
            target = Class.forName(destination);
        } catch (ClassNotFoundException e) {
            Debugger.logError(TAG, "no route target " + destination);
        }
        // The group is stored in the meta so that loadInto and registerAll can read it back with
        // getGroup.
        return RouteMeta.build(type, target, path, group, null, -1, Integer.MIN_VALUE);
    }

    /**
     * Copies this group's routes into ARouter's map, keyed by full path; a path already in the map
     * is replaced. Example: the "home" table puts /home/public_interface, /home/oversea_home, the
     * five fragments under /home/oversea_, /home/main and /home/oversea_main, less any whose class
     * was not found.
     */
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        for (RouteMeta meta : ROUTES) {
            // The null check keeps unresolved routes out, so no meta without a destination class
            // reaches ARouter from this table.
            if (group.equals(meta.getGroup()) && meta.getDestination() != null) {
                atlas.put(meta.getPath(), meta);
            }
        }
    }

    /**
     * ARouter's own services (autowiring, interceptors) are looked up while ARouter.init runs, so
     * their group must be in place before it.
     */
    static void registerBeforeInit() {
        // A failure is logged and swallowed, so start-up and ARouter.init still go on, without
        // this group.
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
        } catch (Exception e) {
            Debugger.logError(TAG, "registerBeforeInit failed: " + e);
        }
    }

    /**
     * Registers the app's groups, once ARouter is initialised.
     */
    static void registerAll() {
        // A LinkedHashSet drops repeats and keeps first-seen order: mine, template, resource,
        // material, home, Update, Draft, then the rest as they first appear.
        Set<String> groups = new LinkedHashSet<>();
        for (RouteMeta meta : ROUTES) {
            groups.add(meta.getGroup());
        }
        // A group whose targets are all missing still gets a table, whose loadInto adds nothing. A
        // group that fails to be added is logged, and the loop goes on with the next.
        for (String name : groups) {
            if (!ARouter.getInstance().addRouteGroup(new AppRouteTable(name))) {
                Debugger.logError(TAG, "route group not added: " + name);
            }
        }
    }
}
