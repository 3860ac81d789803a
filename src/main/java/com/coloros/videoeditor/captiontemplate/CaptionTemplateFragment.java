/*
 * Shows a four-column grid of caption templates for one category and lets the user pick one or
 * download it first. onViewCreated builds the grid, adapter and view model, and loadData then
 * observes the templates event. A successful list goes to the adapter, and the stored template id
 * is selected again. A click either hands a usable template to the click listener at once or
 * starts a download. That download's progress, success and error updates drive the adapter's
 * per-position progress. Idle scrolling and the first layout schedule a delayed exposure report,
 * and both reports go through the object given to setStatistics.
 */
package com.coloros.videoeditor.captiontemplate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.captiontemplate.adapter.CaptionTemplateListDataAdapter;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.captiontemplate.strategy.data.CaptionTemplateData;
import com.coloros.videoeditor.captiontemplate.viewmodel.CaptionTemplateViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.sticker.StickerItemDecoration;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.CaptionStatistics;

import java.util.ArrayList;
import java.util.List;

public class CaptionTemplateFragment extends BaseFragment {

  private static final String TAG = "CaptionTemplateFragment";
  /**
   * Replaced as a whole by each successful load; the adapter is given the same list, and
   * selectTemplate searches it.
   */
  private List<CaptionTemplateData> templates = new ArrayList<>();
  private DataLoadView unavailableLayout;
  private Context context;
  private OnCaptionTemplateClickListener clickListener;
  /**
   * Position of the latest click; a download's success selection and error toast only act while
   * this still equals that download's position.
   */
  private int selectedPosition = 0;
  /**
   * Used only to delay and collapse exposure reports; onDestroy clears it.
   */
  private Handler handler = new Handler();
  private RecyclerView recyclerView;
  private CaptionTemplateViewModel viewModel;
  private CaptionTemplateListDataAdapter adapter;
  private GridLayoutManager layoutManager;
  private int category;
  /**
   * Template to select again after loading and on resume; values of zero or below mean none.
   */
  private long templateId;
  private CaptionStatistics statistics;
  private String isRevise;

  /**
   * Category and template id travel in the arguments bundle and are read back in onViewCreated, so
   * they survive the fragment being recreated.
   */
  public static CaptionTemplateFragment newInstance(int category, long templateId) {
    CaptionTemplateFragment fragment = new CaptionTemplateFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("category", category);
    bundle.putLong("caption_template_id", templateId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_caption_template_list, container, false);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    context = getActivity();
    if (getArguments() != null) {
      category = getArguments().getInt("category");
      templateId = getArguments().getLong("caption_template_id");
    }
    unavailableLayout = view.findViewById(R.id.caption_template_unavailable_layout);
    // Tapping the no-network or load-failed view retries the whole load.
    unavailableLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        loadData();
      }
    });

    recyclerView = view.findViewById(R.id.caption_template_list);
    // Four columns; the item decoration below is given the same count so spacing matches.
    layoutManager = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    StickerItemDecoration stickerItemDecoration = new StickerItemDecoration(context, 4,
        (int) getResources().getDimension(R.dimen.editor_sticker_list_item_space));
    recyclerView.addItemDecoration(stickerItemDecoration);
    recyclerView
        .addOnScrollListener(new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
              scheduleExposure();
            }
          }
        });
    // Runs once: it unregisters itself first, then reports exposure only if the first layout
    // produced item views.
    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (recyclerView.getChildCount() > 0) {
          scheduleExposure();
        }
      }
    });

    adapter = new CaptionTemplateListDataAdapter(context, templates);
    adapter.setItemClickListener(new CaptionTemplateListDataAdapter.ItemClickListener() {
      @Override
      public void onItemClick(int position, CaptionTemplateData data) {
        CaptionTemplateFragment.this.onItemClick(position, data);
      }
    });

    // Turning off change animations stops the frequent notifyItemChanged calls for progress and
    // selection from cross-fading the cells.
    RecyclerView.ItemAnimator defaultAnimator = recyclerView.getItemAnimator();
    if (defaultAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) recyclerView.getItemAnimator())
          .setSupportsChangeAnimations(false);
    }
    recyclerView.setAdapter(adapter);

    // Scoped to this fragment, so the view model and its events live as long as the fragment does.
    viewModel = ViewModelProviders
        .of(this, new CaptionTemplateViewModel.CaptionTemplateModelFactory())
        .get(CaptionTemplateViewModel.class);
    loadData();
  }

  public void setStatistics(CaptionStatistics statistics, String isRevise) {
    this.statistics = statistics;
    this.isRevise = isRevise;
  }

  private void loadData() {
    // When offline, shows the no-network state and returns without observing; onResume retries
    // because that view stays visible.
    if (context != null && !NetworkUtils.isConnected(context)) {
      Debugger.logError(TAG, "loadData, network error.");
      unavailableLayout.setVisibility(View.VISIBLE);
      unavailableLayout.showNoNetwork();
      return;
    }
    // Removing earlier observers first keeps retries and resumes from stacking observers that
    // would each handle the same result.
    viewModel.getTemplatesEvent().removeObservers(this);
    viewModel.getTemplatesEvent().observe(this, new Observer<Resource<List<CaptionTemplateData>>>() {
      @Override
      public void onChanged(Resource<List<CaptionTemplateData>> listResource) {
        handleResource(listResource);
      }

      public void handleResource(Resource<List<CaptionTemplateData>> listResourceMusicData) {
        // Any status other than SUCCESS, or a success with null data, ends in the load-failed
        // state.
        if (listResourceMusicData.status == Status.SUCCESS && listResourceMusicData.data != null) {
          templates = listResourceMusicData.data;
          unavailableLayout.setVisibility(View.GONE);
          if (adapter != null) {
            adapter.setItems(templates);
          }
          // Selection has to wait for the list, since selectTemplate returns early on an empty
          // list.
          selectTemplate(templateId);
        } else {
          Debugger.logDebug(TAG, "loadData, finish and list is null");
          unavailableLayout.setVisibility(View.VISIBLE);
          unavailableLayout.showLoadFailed();
        }
      }
    });
    viewModel.loadTemplates(category);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Retries while the no-network or load-failed view is still showing.
    if (unavailableLayout.getVisibility() == View.VISIBLE) {
      loadData();
    }
    selectTemplate(templateId);
  }

  /**
   * Linear search by entity id that scrolls to and highlights each match, so with duplicate ids
   * the last match stays selected. For example, id 42 at index 5 scrolls to 5 and selects 5. It
   * does nothing when the list is empty or the id is zero or below.
   */
  public void selectTemplate(long templateId) {
    if (templates == null || templates.isEmpty() || templateId <= 0) {
      return;
    }
    int size = templates.size();
    for (int i = 0; i < size; i++) {
      CaptionTemplateEntity entity = templates.get(i).getEntity();
      if (entity != null && entity.getId() == templateId && adapter != null) {
        recyclerView.scrollToPosition(i);
        adapter.setSelectedPosition4(i);
      }
    }
  }

  @SuppressWarnings("ConstantConditions")
  private void onItemClick(final int position, final CaptionTemplateData caption) {
    Debugger.logDebug(TAG, "clickItem, position : " + position);
    // Tapping the item that is already selected is ignored.
    if (adapter.getSelectedPosition3() == position) {
      return;
    }
    // The click time goes to the listener and to the failure report's load duration.
    final long startTime = System.currentTimeMillis();
    selectedPosition = position;
    // Usable templates are selected immediately; others need the network and a download first.
    if (caption.isUsable()) {
      if (clickListener != null) {
        clickListener.onTemplateClick(caption, startTime);
      }
      adapter.setSelectedPosition4(position);
    } else {
      if (!NetworkUtils.isConnected(context)) {
        Debugger.logError(TAG, "clickItem, network error");
        ScreenUtils.showToast(context, R.string.editor_music_download_failed);
        return;
      }
      Debugger.logDebug(TAG, "clickItem, start to download caption template");
      downloadTemplate(position, caption, startTime);
    }
  }

  /**
   * Returns if the template has no entity or its position is already downloading. Setting progress
   * 0 marks the position as downloading, so a second tap during the download is ignored.
   */
  private void downloadTemplate(final int position, final CaptionTemplateData caption, final long startTime) {
    final CaptionTemplateEntity entity = caption.getEntity();
    if (entity == null) {
      Debugger.logError(TAG, "downloadCaptionTemplate, entity is null");
      return;
    }

    if (adapter.isDownloading(position)) {
      Debugger.logError(TAG, "downloadCaptionTemplate, caption template is downloading ");
      return;
    }
    adapter.updateProgress(position, 0);

    // The observer is attached to this entity's download event before the download is started
    // below.
    viewModel.createDownloadEvent(entity.getId()).observe(this, new Observer<Resource<String>>() {
      @Override
      public void onChanged(Resource<String> stringResource) {
        handleResource(stringResource);
      }

      public void handleResource(Resource<String> stringResource) {
        if (stringResource.status == Status.SUCCESS && stringResource.data != null) {
          // Selects the template only if the user has not clicked another item while it
          // downloaded.
          if (selectedPosition == position) {
            Debugger.logDebug(TAG, "downloadCaptionTemplate, download success path : " + stringResource.data);

            if (clickListener != null) {
              clickListener.onTemplateClick(caption, startTime);
            }
            adapter.setSelectedPosition4(position);
          }
        } else if (stringResource.status == Status.LOADING && stringResource.data != null) {
          try {
            int progress = Integer.parseInt(stringResource.data);
            adapter.updateProgress(position, progress);
          } catch (Exception e) {
            Debugger.logError(TAG, "downloadCaptionTemplate, progress error.");
          }
        } else if (stringResource.status == Status.ERROR) {
          reportDownloadFailure(String.valueOf(entity.getId()), startTime, stringResource.message);
          adapter.updateProgress(position, -1);
          if (selectedPosition == position) {
            Debugger.logError(TAG, "downloadCaptionTemplate, download error");
            Activity activity = getActivity();
            // The toast is skipped once the activity is gone or finishing.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
              return;
            }
            ScreenUtils.showToast(activity, R.string.editor_music_download_failed);
          }
        }
      }
    });

    viewModel.downloadTemplate(caption);
  }

  /**
   * Reports a failed template load with its category and message. load_duration is the time from
   * click to failure: a click at 1000 ms and an error at 3500 ms gives "2500".
   */
  private void reportDownloadFailure(String id, long startTime, String message) {
    StatisticsEvent event = statistics.createEvent("subtitle_template");
    event.putParam("oper_type", "click").putParam("subtitle_template_id", id)
        .putParam("subtitle_template_type", String.valueOf(category)).putParam("load_result", "fail")
        .putParam("load_fail", message).putParam("is_revise", isRevise)
        .putParam("load_duration", String.valueOf(System.currentTimeMillis() - startTime));
    statistics.dispatchReport(new BaseStatistic.EventReport(event));
  }

  /**
   * The int is widened to the long field; it takes effect at the next load or resume.
   */
  public void setTemplateId(int templateId) {
    this.templateId = templateId;
  }

  public void clearSelection() {
    if (adapter != null) {
      adapter.clearSelection();
    }
  }


  /**
   * Clears any pending report before posting, so a burst of calls within 1000 ms yields only one
   * report, from the last call.
   */
  private void scheduleExposure() {
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        reportExposure();
      }
    }, 1000);
  }

  /**
   * Collects the completely visible range from the grid, trims edge items by their on-screen
   * centre, and reports each one.
   */
  private void reportExposure() {
    int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
    int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();

    // A last position of 0 means only the first cell is fully visible, and that case is not
    // reported.
    if (lastPosition == 0) {
      return;
    }

    // A value of -1 means no item is completely visible.
    if (firstPosition < 0 || lastPosition < 0) {
      return;
    }
    try {
      int location[] = new int[2];
      View startView = layoutManager.findViewByPosition(firstPosition);
      if (startView == null) {
        return;
      }
      startView.getLocationOnScreen(location);
      // Skips the first item when its centre lies left of the screen: x -60 with width 100 gives
      // -60 + 50 = -10, so it is dropped.
      if (location[0] + startView.getWidth() / 2 < 0) {
        firstPosition++;
      }
      if (firstPosition < lastPosition) {
        View endView = layoutManager.findViewByPosition(lastPosition);
        if (endView == null) {
          return;
        }
        endView.getLocationOnScreen(location);
        // Drops the last item when its x is past the screen's right edge by more than half its
        // width: screen 1080, x 1200, width 100 gives 120 > 50.
        if (location[0] - ScreenUtils.getScreenWidth() > endView.getWidth() / 2) {
          lastPosition--;
        }
      }
      StatisticsEvent event = statistics.createCustomEvent("116", "expose");
      JsonArray array = new JsonArray();
      List<CaptionTemplateData> items = adapter.getItems();
      // Keeps the last index inside the list.
      if (lastPosition == items.size()) {
        lastPosition--;
      }
      // Each reported item becomes a JSON object, and the whole array is sent as one string
      // parameter.
      for (int index = firstPosition; index <= lastPosition; index++) {
        CaptionTemplateData data = items.get(index);
        JsonObject item = new JsonObject();
        item.addProperty("item_type", "subtitle_template");
        item.addProperty("item_id", data.getEntity().getId());
        item.addProperty("position", index);
        item.addProperty("subtitle_template_type", category);
        array.add(item);
      }
      event.putParam("item", array.toString());
      statistics.dispatchReport(new BaseStatistic.EventReport(event));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dropping the listener and pending exposure posts keeps callbacks from reaching a destroyed
    // fragment.
    clickListener = null;
    handler.removeCallbacksAndMessages(null);
  }

  public void setClickListener(OnCaptionTemplateClickListener captionTemplateClickListener) {
    this.clickListener = captionTemplateClickListener;
  }

  /**
   * Implemented by the host that receives template picks; it is called both for an immediate pick
   * and after a download succeeds.
   */
  public interface OnCaptionTemplateClickListener {

    /**
     * 点击字幕模板项目时回调
     *
     * @param captionTemplate 字幕模板
     * @param startTime 点击时间
     */
    void onTemplateClick(CaptionTemplateData captionTemplate, long startTime);
  }
}
