/*
 * Shows one tab's prizes in a grid RecyclerView, with a subcategory spinner, swipe-to-refresh and
 * drill-down into group rows. GameCategoryDataStruct keeps the tab's raw machine and service
 * lists. Each change of parent id, search query or spinner position rebuilds the filtered list,
 * and CalcItemPosition maps adapter positions to banner, header, footer or prize view types.
 * Adapter_GameList reads only from that struct, so every struct change is followed by
 * notifyDataSetChanged. The current parent id per tab lives in the GlobalData singleton, and
 * scroll offsets per group live in PrizeListScrollPosition, so back navigation can restore them.
 * dataStruct, and for click handling parentFragment, must be set through newInstance or
 * setBundleData before onCreateView runs.
 */
package com.valnorex.rakuten.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.JsonParse.BannerList;
import com.valnorex.rakuten.JsonParse.IdValue;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ResponsePrizeList;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.customview.HeaderAd;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.PlayStatus;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.utils.CalcItemPosition;
import com.valnorex.rakuten.utils.PrizeListScrollPosition;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Fragment_Game_CategoryList extends Fragment_Base {
	/**
	 * Renders the closed spinner with a checked box and the dropdown rows with a check icon on the
	 * selected row only; the item listener calls select() to move that mark.
	 */
	private static class CustomSpinnerArrayAdapter extends ArrayAdapter<IdValue> {
		/**
		 * The holder last bound by getView, which is the closed spinner view.
		 */
		private PickupSpinnerViewHolder selectedHolder;
		/**
		 * Starts at 0, the index of the "all" entry that setPickupSpinnerData puts first.
		 */
		private int mSelectedItem = 0;
		class PickupSpinnerViewHolder {
			public TextView pickupName;
			public ImageView icon_check;
			public PickupSpinnerViewHolder(View view){
				pickupName = view.findViewById(R.id.pickupName);
				icon_check = view.findViewById(R.id.icon_check);
			}
		}
		CustomSpinnerArrayAdapter(@NonNull Context context, int resource, @NonNull List<IdValue> objects) {
			super(context, resource, objects);
		}

		@NonNull
		@Override
		public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
			PickupSpinnerViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_dropdown, parent, false);
				holder = new PickupSpinnerViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PickupSpinnerViewHolder)convertView.getTag();
			}


			// INVISIBLE rather than GONE keeps the row's width the same whether or not the icon
			// shows.
			if( mSelectedItem == position ) {
				holder.icon_check.setVisibility(View.VISIBLE);
			}else{
				holder.icon_check.setVisibility(View.INVISIBLE);
			}

			holder.pickupName.setText(getItem(position).name);
			// Each dropdown row bind sets the closed view's image to checkbox_off; getView sets it
			// back to checkbox_on when the closed view is bound again.
			if( selectedHolder != null ) {
				selectedHolder.icon_check.setImageResource(R.drawable.checkbox_off);
			}

			return convertView;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			PickupSpinnerViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_close, parent, false);

                holder = new PickupSpinnerViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PickupSpinnerViewHolder)convertView.getTag();
			}
			holder.pickupName.setText(getItem(position).name);
			holder.icon_check.setImageResource(R.drawable.checkbox_on);
			selectedHolder = holder;
			return convertView;
		}

		/**
		 * notifyDataSetChanged makes the open dropdown rows rebind, so the check icon moves to the
		 * new position.
		 */
		void select(int position){
			mSelectedItem = position;
			notifyDataSetChanged();
		}

	}


	/**
	 * Holds a row's child views plus the values update() last wrote, which updateBundleData reads
	 * to choose rows to refresh.
	 */
	class ViewHolder {
		View spacePlayPoint;
		ViewGroup spacePlayStatus;
		TextView tvPlayStatus;
		ImageView layout_row_game_play_btn;
		ImageView row_game_thumb;
		TextView row_game_play_btn;
		ViewGroup row_game_layout;
		StyledTextView row_game_dispname_badge;
		ImageView row_game_type_badge;
		StyledTextView row_gift_name;
		ImageView iconPointOnly;
		ImageView prizeframe_premium;
		ImageView campaingBoothTilte;
		ImageView tagIcon;
		ArrayList<ImageView> tagIconList;
		TextView tvAllView;
		Guideline guideLineTop;
		Guideline guideLineLeft;
		Guideline guideLineRight;

		/**
		 * position -1 and empty id mark a holder that has not been bound yet.
		 */
		String id;
		Integer daiNo;
		int position;
		String dai_name = "";
		int marketStatus;
		int playStatus;
		/**
		 * Starts true; update() sets it through setGroup, and updateBundleData refreshes every row
		 * where it is false.
		 */
		boolean isBooth = true;

		ViewHolder(View view){
			spacePlayPoint = view.findViewById(R.id.space_playpoint);
			spacePlayStatus = view.findViewById(R.id.space_playstatus);
			tvPlayStatus = view.findViewById(R.id.tv_playstatus);
			layout_row_game_play_btn = view.findViewById(R.id.layout_row_game_play_btn);
			row_game_thumb = view.findViewById(R.id.row_game_image);
			row_game_play_btn = view.findViewById(R.id.row_game_play_btn);
			row_game_layout = view.findViewById(R.id.row_game_layout);
			row_game_dispname_badge = view.findViewById(R.id.row_game_dispname_badge);
			row_game_type_badge = view.findViewById(R.id.row_game_type_badge);
			row_gift_name = view.findViewById(R.id.row_gift_name);
			iconPointOnly = view.findViewById(R.id.pointonly);
			prizeframe_premium = view.findViewById(R.id.prizeframe_premium);
			campaingBoothTilte = view.findViewById(R.id.campaingBoothTilte);
			tagIcon = view.findViewById(R.id.tagIcon);
			tagIconList = new ArrayList<>();
			tvAllView = view.findViewById(R.id.tv_all_view);
			guideLineTop = view.findViewById(R.id.guideline_top);
			guideLineLeft = view.findViewById(R.id.guideline_left);
			guideLineRight = view.findViewById(R.id.guideline_right);

			position = -1;
			id = "";

		}

		public void setGroup(boolean isGroup){
			isBooth = !isGroup;
		}
	}

	private Adapter_GameList adapterGame;
	public RecyclerView game_list;
	private View baseview;
	/**
	 * The same object is handed to Adapter_GameList in setInit, so fragment and adapter see one
	 * filtered list.
	 */
	private GameCategoryDataStruct dataStruct;
	private RefWatcher refWatcher;
	private Handler parentHandler;
	private SwipeRefreshLayout game_refresh_layout;
	private VerticalSpaceItemDecoration itemDecorator;
	public GridLayoutManager layoutManager;
	private PrizeListScrollPosition scrollPosition;
	private Fragment_Game parentFragment;

	/**
	 * Last spinner position picked, which is also the index into dataStruct.subCategoryArr.
	 */
	private int pickupFilter;
	private Spinner spinner_pickup;

	/**
	 * Sets only dataStruct; parentHandler and parentFragment stay null until setBundleData is
	 * called.
	 */
	public static Fragment_Game_CategoryList newInstance(GameCategoryDataStruct data) {
		Fragment_Game_CategoryList fragment = new Fragment_Game_CategoryList();
		fragment.dataStruct = data;
		return fragment;
	}

	/**
	 * Prize cells take one span and every other view type takes a whole row, using the same counts
	 * as setLayout; on a phone in portrait a banner or header returns 3 and fills the row, while
	 * three prizes share one.
	 */
	private GridLayoutManager.SpanSizeLookup createHasBannerSpanSize(){
		return new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if( dataStruct.itemPos.getItemViewType(position) == GameCategoryDataStruct.VT_PRIZE ){
					return 1;
				}

				if( globals.methods.isTablet(getContext()) ) {
					if( activity.isLandscapeOrientation() ){
						return 6;
					}
					return 5;
				}

				if( activity.isLandscapeOrientation() ){
					return 5;
				}
				return 3;
			}
		};
	}

	private View.OnClickListener createPrizeItemClickLitener(final Fragment_Game parent, final Activity_Base activity){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the market status is 1.
				if(Activity_Base.getMarketStatus() != 1) {
					return;
				}

				// Also ignored while the parent is in cool time or the socket is not closed. Cool
				// time is set before enterGame, so taps during the hand-off are dropped.
				if (parent.isCoolTime() || !SocketHelper.getInstance(activity).isSocketClosed()) {
					return;
				}
				// update() sets the tag to the item and attaches this listener only on booth rows,
				// so the cast finds a ServiceList.
				ServiceList serviceList = (ServiceList) v.getTag();
				parent.setCoolTime(true);

				MachineInfo gameInfo = dataStruct.getGameInfo(serviceList.service_code);
				parent.enterGame(serviceList, gameInfo);
			}
		};
	}

	/**
	 * Span counts are 3 for phone portrait, 5 for phone landscape, 5 for tablet portrait and 6 for
	 * tablet landscape. They must match createHasBannerSpanSize so that full-width items fill
	 * exactly one row.
	 */
	private void setLayout() {
		game_list = baseview.findViewById(R.id.gamelist_all);
		if( game_list == null ){
			game_list = baseview.findViewById(R.id.gamelist_all);
		}
		int spanCount = 3;
		if( globals.methods.isTablet(getContext()) ) {
			if( activity.isLandscapeOrientation() ){
				spanCount = 6;
			}else{
				spanCount = 5;
			}
		}else if( activity.isLandscapeOrientation() ){
			spanCount = 5;
		}

		layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
		layoutManager.setSpanCount(spanCount);
		layoutManager.setSpanSizeLookup(createHasBannerSpanSize());
		game_list.setLayoutManager(layoutManager);
		// itemDecorator has to exist already; onCreateView creates it just before calling this
		// method.
		game_list.addItemDecoration(itemDecorator);

		// With change animations off, notifyItemChanged from updateBundleData rebinds a row in
		// place without a cross-fade.
		RecyclerView.ItemAnimator itemAnimator = game_list.getItemAnimator();
		if (itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}

		game_refresh_layout = baseview.findViewById(R.id.swipe_refresh_view);
		spinner_pickup = baseview.findViewById(R.id.spinner_pickup);

	}

	/**
	 * Switches the shown group, redraws the list and lets the parent update its back button, in
	 * that order, so the adapter reads the rebuilt list.
	 */
	public void changeMatomeParent(String parentId) {
		dataStruct.changeMatomeParent(parentId);
		adapterGame.notifyDataSetChanged();
		parentFragment.showButtonBackMatome();
	}

	/**
	 * Forwards only when both objects are present and the parent is not in cool time; it does not
	 * check market status or the socket and does not set cool time.
	 */
	public void enterGame(ServiceList item, MachineInfo gameInfo) {
		if( item != null && gameInfo != null && !parentFragment.isCoolTime() ) {
			parentFragment.enterGame(item, gameInfo);
		}
	}

	public GameCategoryDataStruct getGameCategoryDataStruct() {
		return dataStruct;
	}

	public SwipeRefreshLayout getRefreshLayout() {
		return game_refresh_layout;
	}

	public boolean isMatomeTop() {
		return dataStruct.isMatomeTop();
	}

	/**
	 * Returns false at the top level, where no parent id is stored, so the caller handles back
	 * itself. Otherwise it climbs one group level. Inside group B under group A, the saved offset
	 * for B is dropped, the parent becomes A and the list scrolls to the offset saved when B was
	 * opened from A.
	 */
	@Override
	public boolean onBackPressed() {
		String parentId = GlobalData.getInstance().getCurrentParentId(dataStruct.TAB_INDEX);
		if( TextUtils.isEmpty(parentId) ) {
			return false;
		}
		// Stays empty when parentFragment or its prize list is missing, which sends the list
		// straight back to the top level.
		String upperParentId = "";
		if( parentFragment != null && parentFragment.responsePrizeList != null ) {
			ResponsePrizeList responsePrizeList = parentFragment.responsePrizeList;
			upperParentId = responsePrizeList.searchParentId(parentId);
		}
		// Removed while parentId is still current, before changeMatomeParent replaces it.
		scrollPosition.removeScrollPos(dataStruct.TAB_INDEX, parentId);
		dataStruct.changeMatomeParent(upperParentId);
		adapterGame.notifyDataSetChanged();
		int scrollPos = scrollPosition.getScrollPos(dataStruct.TAB_INDEX, upperParentId);
		// Scrolls after the redraw so the saved position indexes the rebuilt list.
		layoutManager.scrollToPositionWithOffset(scrollPos, 0);
		parentFragment.showButtonBackMatome();
		return true;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseview = inflater.inflate(R.layout.fragment_game_categorylist, null);
		activity.addTracker("景品リスト");

		// Without a data struct no layout manager, adapter or refresh listener is set up, and the
		// view stays empty.
		if (dataStruct != null) {
			// 8 dp turned into pixels; the decoration splits it into halves around each cell.
			itemDecorator = new VerticalSpaceItemDecoration(globals.methods.getDensity() * 8);
			setLayout();
			setInit();
		}

		// scrollPosition is created after setInit, but only click and back handlers read it, and
		// those run later.
		refWatcher = MyApplication.getRefWatcher(this.baseview.getContext());

		scrollPosition = new PrizeListScrollPosition();
		return baseview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands the destroyed fragment to LeakCanary so it reports if the fragment stays
		// reachable; nulling it keeps the watch to a single call.
		if( refWatcher != null ) {
			refWatcher.watch(this);
			refWatcher = null;
		}
	}

	/**
	 * Must run before onCreateView, which builds the list only when dataStruct is set and passes
	 * parentFragment into the prize click listener.
	 */
	public void setBundleData(Handler parentHandler, GameCategoryDataStruct data, Fragment_Game fragmentGame){
		dataStruct = data;
		this.parentHandler = parentHandler;
		this.parentFragment = fragmentGame;
	}

	/**
	 * Builds the adapter and refresh hook, then fills the spinner. Add animations take zero time
	 * so new rows appear at once, and setHasFixedSize tells RecyclerView that adapter changes do
	 * not resize the list view itself.
	 */
	public void setInit() {
		if (game_list != null) {
			adapterGame = new Adapter_GameList(dataStruct, activity.getLayoutInflater(), createPrizeItemClickLitener(parentFragment, activity));
			adapterGame.setHasStableIds(false);
			game_list.setAdapter(adapterGame);
			game_list.getItemAnimator().setAddDuration(0L);
			game_list.setHasFixedSize(true);
			final RecyclerView.ItemAnimator animator = game_list.getItemAnimator();
			if (animator instanceof SimpleItemAnimator) {
				((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
			}
		}

		// The lambda captures this final copy and passes it to the parent's polling call.
		final SwipeRefreshLayout finalGame_refresh_layout = game_refresh_layout;
		if (game_refresh_layout != null) {
			game_refresh_layout.setOnRefreshListener(() -> {
				if (parentFragment != null) {
					parentFragment.pollingGameList(finalGame_refresh_layout);
				}
			});
		}
        // dataStruct.subCategoryArr is the list already trimmed by pickupCleanUp in the struct's
        // constructor.
        setPickupSpinnerData(dataStruct.subCategoryArr);

	}

	/**
	 * Resets the filter to 0 before anything else. This first recompute fills
	 * newPrizeListForTopPage and specialPrizeListForTopPage and runs itemPos.calc, which
	 * getItemCount reads, even when the spinner is then hidden.
	 */
	public void setPickupSpinnerData(ArrayList<IdValue> subCategoryArr) {
		dataStruct.selectMenuSubcategory(0);
		// A null or empty list hides the spinner and leaves the filter at "all".
		if( subCategoryArr == null || subCategoryArr.size() == 0 ){
			spinner_pickup.setVisibility(View.GONE);
			return;
		}
		// The list is modified in place, so spinner position N is index N of
		// dataStruct.subCategoryArr when setInit passes that list. Index 0 is this "all" entry,
		// which is why filterSubcategoryItemList treats filter 0 as unfiltered. A view created
		// again finds the entry already there.
		if( !"-1".equals(subCategoryArr.get(0).id) ) {
			subCategoryArr.add(0, new IdValue("-1", dataStruct.getDefaultPickup()));
		}
		CustomSpinnerArrayAdapter adapter = new CustomSpinnerArrayAdapter(activity, R.layout.view_spinner_close, subCategoryArr);
		spinner_pickup.setAdapter(adapter);
		spinner_pickup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// selectMenuSubcategory returns true only when the position differs from the
				// previous filter. It recomputes with the old query and parent id, so after those
				// are cleared, changeQueryText computes the list again.
				pickupFilter = position;
				if(dataStruct.selectMenuSubcategory(pickupFilter)){
					SearchView searchView = activity.findViewById(R.id.search_view);
					if( searchView != null){
						// Passing true as the submit flag also submits the cleared query.
						searchView.setQuery("", true);
						searchView.clearFocus();
						GlobalData.getInstance().setQueryText("");
					}
					GlobalData.getInstance().clearCurrentParentId();
					dataStruct.changeQueryText();
				}
				// Redraws whether or not the filter changed, then moves the dropdown check mark.
				adapterGame.notifyDataSetChanged();
				adapter.select(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//nop
			}
		});

	}

	/**
	 * Maps each position to a view type through the struct's itemPos and binds prizes from the
	 * struct's filtered lists.
	 */
	public class Adapter_GameList extends RecyclerView.Adapter {
		private LayoutInflater inflater;
		private View.OnClickListener clickListener;
		private GameCategoryDataStruct adapterDataStruct;
		/**
		 * Height for every prize row, taken once from the first measured cell: a cell 200 px wide
		 * gives rows 300 px tall.
		 */
		private int itemViewWidth = 0;
        private View.OnClickListener errorClickListener;

		Adapter_GameList(
				GameCategoryDataStruct dataStruct, LayoutInflater inflater, View.OnClickListener clickLitener
		) {
			this.adapterDataStruct = dataStruct;
			this.inflater = inflater;
			this.clickListener = clickLitener;
			errorClickListener = createErrorClickListener();
		}
        /**
         * Builds a listener that shows the localized socket-connection error as a toast.
         */
        private View.OnClickListener createErrorClickListener(){
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    globals.makeToast(MLString.localized("#err_socket_connection"));
                }
            };
        }

		@Override
		public int getItemCount() {
			return adapterDataStruct.getItemCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapterDataStruct.itemPos.getItemViewType(position);
		}

			@Override
		public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
			final int viewType = getItemViewType(position);
			switch (viewType) {
				case GameCategoryDataStruct.VT_FOOTER_MOREBUTTON://Footer
					break;
				case GameCategoryDataStruct.VT_HEADER_BACKBUTTON://Header
					String title = adapterDataStruct.getMatomeTitle();
					((TextView)holder.itemView.findViewById(R.id.header_title)).setText(title);
					break;
				case GameCategoryDataStruct.VT_PRIZE:
					// A null item leaves the holder as it was last bound.
					ServiceList item = adapterDataStruct.getItem(position);
					if( item != null ){
						((RecyclerViewHolder) holder).update(item, adapterDataStruct.getGameInfo(item.service_code), position);
					}
					break;
				case GameCategoryDataStruct.VT_HEADER_NEWPRIZE:
					break;
				case GameCategoryDataStruct.VT_HEADER_SPECIALPRIZE:
					break;
				case GameCategoryDataStruct.VT_BANNER:
					final View view = holder.itemView;
					// Runs after layout, when the widths read below are known.
					view.post(new Runnable() {
						@Override
						public void run() {
							GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
							// The cast comes before the division, so the ratio keeps its fraction.
							double bannerRatio = (double) globals.contents.banner_height / globals.contents.banner_width;
							// Example landscape case: a 1920x1080 view and a 640x200 banner give a
							// ratio of 0.3125, a width of 1080, a height of 337+100=437, and an x
							// offset of (1920-1080)/2=420.
							if( baseview.getWidth() > baseview.getHeight() ) {
								// landscape: size the banner by the height and center it horizontally
								params.width = baseview.getHeight();
								params.height = (int)(baseview.getHeight()*bannerRatio) + 100;
								int xSize = (baseview.getWidth()-params.width)/2;
								holder.itemView.setX(xSize);
							}else {
								// In portrait a 1080 px wide item with ratio 0.3125 gets a height
								// of (int)(337.5+45)=382.
								params.height = (int)(holder.itemView.getWidth() * bannerRatio + 45.0);
							}

							holder.itemView.setLayoutParams(params);
						}
					});
					// These run at once, before the posted resize; bringToFront draws the banner
					// above the other rows.
					holder.itemView.requestLayout();
					holder.itemView.bringToFront();
					break;
				default:
					break;
				}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			try{
				switch (viewType) {
					case GameCategoryDataStruct.VT_BANNER:
						return new RecyclerHeaderAd(new HeaderAd(activity), adapterDataStruct.bannerArr);
					case GameCategoryDataStruct.VT_HEADER_NEWPRIZE://Header
						View view = inflater.inflate(R.layout.row_game_prize_category, null);
						RecyclerView.ViewHolder headerHolder = new RecyclerHeader(view);
						((TextView)view.findViewById(R.id.category_title)).setText("新景品");
						return headerHolder;
					case GameCategoryDataStruct.VT_HEADER_SPECIALPRIZE://Header
						view = inflater.inflate(R.layout.row_game_prize_category, null);
						headerHolder = new RecyclerHeader(view);
						((TextView)view.findViewById(R.id.category_title)).setText("Pick Up");
						return headerHolder;
					case GameCategoryDataStruct.VT_HEADER_BACKBUTTON://Header
						view = inflater.inflate(R.layout.row_game_prize_backbutton, null);
						headerHolder = new RecyclerHeader(view);
						String title = adapterDataStruct.getMatomeTitle();
						((TextView)view.findViewById(R.id.header_title)).setText(title);
						return headerHolder;
					case GameCategoryDataStruct.VT_FOOTER_MOREBUTTON://Footer
						view = inflater.inflate(R.layout.row_game_prize_morebutton, null);
						RecyclerView.ViewHolder footerHolder = new RecyclerHeader(view);
						Button moreBtn = view.findViewById(R.id.moreBtn);
						// The more button switches the parent to the NEW_ITEM tab.
						moreBtn.setOnClickListener(new View.OnClickListener(){
					        @Override
					        public void onClick(View v) {
								parentFragment.selectPage(Fragment_Game.TabIndex.NEW_ITEM.value);
							}

						});
						return footerHolder;
					case GameCategoryDataStruct.VT_PRIZE:
						final RecyclerViewHolder holder = new RecyclerViewHolder(inflater.inflate(R.layout.row_game_prize, null));
						holder.itemView.post(new Runnable() {
							@Override
							public void run() {
								ViewGroup.LayoutParams viewParam = holder.itemView.getLayoutParams();
								// Only the first prize row measured sets the size; later rows
								// reuse it, so all prize rows share one height.
								if( itemViewWidth == 0 ) {
									itemViewWidth = (int)(holder.itemView.getWidth()*1.5);
								}
								viewParam.height = itemViewWidth;
								holder.itemView.setLayoutParams(viewParam);
							}
						});
						return holder;
					default:
						throw new IllegalStateException("Unexpected value: " + viewType);
				}

			}catch( OutOfMemoryError err ){
			}

			return null;
		}

		@Override
		public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
			super.onViewRecycled(holder);
		}

		/**
		 * Hands the banner list and this fragment to the HeaderAd, which is the holder's whole
		 * view.
		 */
		public class RecyclerHeaderAd extends RecyclerView.ViewHolder {
			public HeaderAd header_ad;
			RecyclerHeaderAd(View view, ArrayList<BannerList> bannerArr) {
				super(view);
				header_ad = (HeaderAd)view;
				header_ad.setInitData( globals, bannerArr, Fragment_Game_CategoryList.this);
			}
		}

		/**
		 * Wraps header and footer rows.
		 */
		public class RecyclerHeader extends RecyclerView.ViewHolder {
			ViewHolder holder;
			RecyclerHeader(View view) {
				super(view);
				holder = new ViewHolder(view);
			}
		}

		class RecyclerViewHolder extends RecyclerView.ViewHolder  {
			ViewHolder holder;
			RecyclerViewHolder(View view) {
				super(view);
				this.holder = new ViewHolder( view );
			}

			/**
			 * Rebinds a prize or group row from scratch. The visibilities set first undo what an
			 * earlier group bind hid, because holders are recycled between both kinds.
			 */
			public void update(final ServiceList item, final MachineInfo machine, int position) {
				holder.position = position;
				holder.id = item.id;
				holder.tvAllView.setVisibility(View.VISIBLE);
				holder.spacePlayPoint.setVisibility(View.VISIBLE);
				holder.row_game_type_badge.setVisibility(View.VISIBLE);
				holder.row_game_dispname_badge.setVisibility(View.VISIBLE);

				final String startPoint = Integer.toString(item.service_price);

				// Posted so the thumbnail has a width. The requested width is 80% of it as a
				// double: a 250 px view adds "&w=200.0".
				holder.row_game_thumb.post(new Runnable() {
					public void run() {
						activity.displayImageForPrize(holder.row_game_thumb, item.service_image,"&w=" + holder.row_game_thumb.getWidth()* 0.8);
					}
				});
				holder.daiNo = item.getDaiNo();
				// 0 means no play status has been received yet
				int curPlayStatus = 0;
				// A missing dai number or a missing status entry leaves the status at 0.
				if( item.getDaiNo() != null ) {
					Integer playStatus = PlayStatus.getInstance().getPlayStatus(item.getDaiNo());
					if( playStatus != null ){
						curPlayStatus = playStatus;
					}
				}
				holder.playStatus = curPlayStatus;
				holder.spacePlayStatus.setVisibility(View.GONE);
				// Market status is checked first. Any value other than 1 shows the checking label
				// whatever the play status is. After that the chain runs in order: 0 on a booth
				// shows fixed loading text, 1 hides the bar, 2, 6 and 8 show playing, 3 and 5 show
				// checking, 4 and 7 show full, and any other value leaves the bar hidden from the
				// step above.
				holder.marketStatus = Activity_Base.getMarketStatus();
				if( Activity_Base.getMarketStatus() != 1) {
					holder.spacePlayStatus.setVisibility(View.VISIBLE);
					holder.spacePlayStatus.setBackgroundColor(ContextCompat.getColor(activity, R.color.waiting));
					holder.tvPlayStatus.setText(MLString.localized("#game_status_checking"));
				}else if( curPlayStatus == 0 && item.is_booth ){
					holder.spacePlayStatus.setVisibility(View.VISIBLE);
					holder.spacePlayStatus.setBackgroundColor(ContextCompat.getColor(activity, R.color.scanning));
					holder.tvPlayStatus.setText("ロード中");
				}else if( curPlayStatus == 1 ){
					holder.spacePlayStatus.setVisibility(View.GONE);
				}else if( curPlayStatus == 2
						|| curPlayStatus == 6
						|| curPlayStatus == 8 ){
					holder.spacePlayStatus.setVisibility(View.VISIBLE);
					holder.spacePlayStatus.setBackgroundColor(ContextCompat.getColor(activity, R.color.playing));
					holder.tvPlayStatus.setText(MLString.localized("#game_status_playing"));
				}else if( curPlayStatus == 3 || curPlayStatus == 5 ){
					holder.spacePlayStatus.setVisibility(View.VISIBLE);
					holder.spacePlayStatus.setBackgroundColor(ContextCompat.getColor(activity, R.color.waiting));
					holder.tvPlayStatus.setText(MLString.localized("#game_status_checking"));
				}else if( curPlayStatus == 4 || curPlayStatus == 7 ){
					holder.spacePlayStatus.setVisibility(View.VISIBLE);
					holder.spacePlayStatus.setBackgroundColor(ContextCompat.getColor(activity, R.color.full));
					holder.tvPlayStatus.setText(MLString.localized("#service_full"));
				}
				holder.row_gift_name.setText(item.service_title);

				// Booth rows share the prize click listener and carry the item as the view tag it
				// reads. Group rows instead get a listener that opens the group.
				if( item.is_booth ){
					activity.displayImageGameType(holder.row_game_type_badge, item.playtype_icon);

					holder.dai_name = item.daiName();
					holder.row_game_dispname_badge.setText(item.daiName());
					holder.row_game_layout.setOnClickListener(clickListener);
					holder.row_game_layout.setTag(item);
				}else{
					holder.row_game_layout.setOnClickListener(new View.OnClickListener(){
						@Override
				        public void onClick(View v){
							// Saves where the list stands before drilling down. It uses the first
							// fully visible position, falls back to this row's position and then
							// to the last visible one, and stores it under the current parent id
							// so onBackPressed can restore it.
							int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
							if( firstPosition < 0){
								firstPosition = holder.position;
							}
							if( firstPosition < 0){
								firstPosition = layoutManager.findLastVisibleItemPosition();
							}
							String parentId = GlobalData.getInstance().getCurrentParentId(dataStruct.TAB_INDEX);
							scrollPosition.saveScrollPos(firstPosition, dataStruct.TAB_INDEX, parentId);
							dataStruct.changeMatomeParent(item.id);
							// The new group always opens scrolled to its first row.
							layoutManager.scrollToPositionWithOffset(0,0);
							adapterGame.notifyDataSetChanged();
							parentFragment.showButtonBackMatome();
						}
				    });

				}
				holder.row_game_play_btn.setText(startPoint);

				holder.prizeframe_premium.setVisibility(View.INVISIBLE);
				// Comparing with == true after the null check unboxes safely, so null counts as
				// not premium.
				if( item.is_premium != null && item.is_premium == true ) {
					holder.prizeframe_premium.setVisibility(View.VISIBLE);
				}

				activity.setMultiLangImage(holder.iconPointOnly, "@icon_point_only");
				// The point-only icon shows only for a booth with no positive ticket price and a
				// non-zero service price: price 100 with a null ticket shows it, while a ticket
				// price of 1 or a price of 0 hides it.
				if( item.is_booth == false ) {
					holder.iconPointOnly.setVisibility(View.INVISIBLE);
				}else if( item.price_ticket != null && item.price_ticket > 0) {
					holder.iconPointOnly.setVisibility(View.INVISIBLE);
				}else if( item.service_price != 0 ){
					holder.iconPointOnly.setVisibility(View.VISIBLE);
				}else{
					holder.iconPointOnly.setVisibility(View.INVISIBLE);
				}

				holder.campaingBoothTilte.setVisibility(View.INVISIBLE);
				if (item.campaign_booth != null) {
					holder.campaingBoothTilte.setVisibility(View.VISIBLE);
					activity.displayImage(holder.campaingBoothTilte, item.campaign_booth.icon_image);
				}

				// Tags with empty icon_image are skipped, so only real URLs get an icon.
				ArrayList<String> tagIconUrls = new ArrayList<String>();

				for( ServiceList.PickupTag tag : item.getTags()){
					if( TextUtils.isEmpty(tag.icon_image)){
						continue;
					}
					tagIconUrls.add(tag.icon_image);
				}

				// Icons added by an earlier bind of this recycled holder are removed first;
				// otherwise each rebind would stack another set.
				for(ImageView icon : holder.tagIconList){
					icon.setVisibility(View.INVISIBLE);
					holder.row_game_layout.removeView(icon);
				}

                holder.tagIconList = new ArrayList<ImageView>();

				// Every added icon gets a copy of tagIcon's layout params, so each is placed by
				// tagIcon's constraints.
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.tagIcon.getLayoutParams();
				for( String url : tagIconUrls ) {
					ImageView tagIcon = new ImageView(activity);
					holder.tagIconList.add(tagIcon);
					tagIcon.setScaleType(ImageView.ScaleType.FIT_START);
					holder.row_game_layout.addView(tagIcon, new ConstraintLayout.LayoutParams(params));
					tagIcon.setVisibility(View.VISIBLE);
					activity.displayImage(tagIcon, url);
				}

				// Group rows hide the point, type and name badges, show tvAllView, and drop any
				// booth play status. They show playing only when their id is in GlobalData's
				// playingMatomeId.
				if( item.is_booth ){
					holder.tvAllView.setVisibility(View.INVISIBLE );
					holder.setGroup(false);
				}else{
                    holder.tvAllView.setVisibility(View.VISIBLE );
					holder.spacePlayPoint.setVisibility(View.INVISIBLE);
					holder.row_game_type_badge.setVisibility(View.INVISIBLE);
					holder.row_game_dispname_badge.setVisibility(View.INVISIBLE);
					holder.setGroup(true);
					String mathomeId = item.id;
					holder.spacePlayStatus.setVisibility(View.GONE);
					if( !TextUtils.isEmpty(mathomeId) && GlobalData.getInstance().playingMatomeId.contains(mathomeId) ) {
						holder.spacePlayStatus.setVisibility(View.VISIBLE);
						holder.spacePlayStatus.setBackgroundColor(ContextCompat.getColor(activity, R.color.playing));
						holder.tvPlayStatus.setText(MLString.localized("#game_status_playing"));
					}
				}
			}
		}

	}

	/**
	 * Holds one tab's data and rebuilds its filtered list from the subcategory filter, search
	 * query and current parent id; the constants are the view types CalcItemPosition returns.
	 */
	public static class GameCategoryDataStruct{
		public static final int VT_BANNER = 0;
		public static final int VT_PRIZE = 1;
		public static final int VT_HEADER_NEWPRIZE = 2;
		public static final int VT_HEADER_SPECIALPRIZE = 3;
		public static final int VT_HEADER_BACKBUTTON = 4;
		public static final int VT_FOOTER_MOREBUTTON = 5;
		/**
		 * Either 0 or 1, so at most one banner row is laid out, however many banners match.
		 */
		int bannerCount = 0;

		public String name;
		/**
		 * itemPos decides which of the three lists the position falls in and the index inside it.
		 */
		public ServiceList getItem( int index ){
			return itemPos.getItem(index, onFilterGameArr, newPrizeListForTopPage, specialPrizeListForTopPage);
		}
		public int getItemCount(){
			return itemPos.getItemCount(newPrizeListForTopPage.size(), specialPrizeListForTopPage.size(), onFilterGameArr.size());
		}
		/**
		 * Linear search by service_code; returns null when no machine matches.
		 */
		public MachineInfo getGameInfo(String service_code) {
			MachineInfo gameInfo = null;
			for ( MachineInfo machineInfo : infoArr) {
				if (machineInfo.service_code.equals(service_code)) {
					gameInfo = machineInfo;
					break;
				}
			}
			return gameInfo;
		}
		/**
		 * Unlike getGameInfo, skips entries whose service_code is null; returns null when nothing
		 * matches.
		 */
		public ServiceList getGameBundle(String service_code) {
			ServiceList gameInfo = null;
			for ( ServiceList serviceList : gameArr) {
				if (serviceList.service_code != null && serviceList.service_code.equals(service_code)) {
					gameInfo = serviceList;
					break;
				}
			}
			return gameInfo;
		}
		/**
		 * Only swaps the references. The filtered list and item positions are rebuilt on the next
		 * changeMatomeParent, changeQueryText or selectMenuSubcategory call.
		 */
		public void updateData(ArrayList<MachineInfo> machineArrayList , ArrayList<ServiceList> bundleArrayList){
			infoArr = machineArrayList;
			gameArr = bundleArrayList;
		}
		ArrayList<MachineInfo> infoArr;
		ArrayList<ServiceList> gameArr;
		ArrayList<BannerList> bannerArr;
		ArrayList<IdValue> subCategoryArr;
		/**
		 * Starts as gameArr itself and is replaced by each recompute.
		 */
		ArrayList<ServiceList> onFilterGameArr;
		ArrayList<ServiceList> newPrizeListForTopPage;
		ArrayList<ServiceList> specialPrizeListForTopPage;
		CalcItemPosition itemPos = null;
		/**
		 * Index into subCategoryArr, where 0 is the "all" entry and means no subcategory filter.
		 */
		int currentPickupFilter = 0;
		final Fragment_Game.TabIndex TAB_INDEX;

		GameCategoryDataStruct(String name, ArrayList<MachineInfo> machineArrayList , ArrayList<ServiceList> bundleArrayList
				, ArrayList<BannerList> bannerArrayList, ArrayList<IdValue> subCategory, Fragment_Game.TabIndex tabIndex
		){
			// name is assigned before BannerSubCategoryFilter runs because the banner match reads
			// it; pickupCleanUp runs last because it scans gameArr.
			this.name = name;
			infoArr = machineArrayList;
			gameArr = bundleArrayList;
			bannerArr = BannerSubCategoryFilter(bannerArrayList);
			TAB_INDEX = tabIndex;

			onFilterGameArr = gameArr;
			if( bannerArr != null ){
				bannerCount = bannerArr.size() > 0 ? 1 : 0;
			}
			itemPos = new CalcItemPosition();
            subCategoryArr = pickupCleanUp(subCategory);
        }

		/**
		 * Keeps a banner when its banner_category contains the tab name as a substring, when a
		 * fixed tab name meets a second fixed category text, or when it contains the name of an
		 * entry in subCategoryArr.
		 */
		private ArrayList<BannerList> BannerSubCategoryFilter(ArrayList<BannerList> bannerArrayList){
			ArrayList<BannerList> result = new ArrayList<BannerList>();
			for(BannerList banner : bannerArrayList){
				if( banner.banner_category.indexOf(name) >= 0 ){
					result.add(banner);
				} else if( name.equals("プレチケブース") && banner.banner_category.indexOf("ピックアップ") >= 0 ){
					result.add(banner);
				}else if( subCategoryArr != null ){
					for( IdValue subCategory : subCategoryArr ) {
						if (banner.banner_category.indexOf(subCategory.name) >= 0) {
							result.add(banner);
							break;
						}
					}
				}
			}
			return result;
		}

		/**
		 * An empty parent id keeps only top-level items without parent_id; otherwise it keeps the
		 * items whose parent_id equals it, so a group's children show only inside that group.
		 */
		private ArrayList<ServiceList> fillterdServiceListFromMatomeParent(ArrayList<ServiceList> filteredList, String parentId){
			ArrayList<ServiceList> result = new ArrayList<>();
			if( TextUtils.isEmpty(parentId) ){
				for(ServiceList list : filteredList){
					if( TextUtils.isEmpty(list.parent_id) ) {
						result.add(list);
					}
				}
			}else {
				for (ServiceList list : filteredList) {
					if (parentId.equals(list.parent_id)) {
						result.add(list);
					}
				}
			}
			return result;
		}

		/**
		 * An empty query returns the input list itself, not a copy.
		 */
		private ArrayList<ServiceList> fillterdServiceListFromSearchQuery(ArrayList<ServiceList> filteredList
				, ArrayList<String> queryText){
			if( queryText.isEmpty() ){
				return filteredList;
			}
			ArrayList<ServiceList> result = new ArrayList<>();
			for(ServiceList list : filteredList){
				if( list.isHitSearchQuery(queryText) ){
					result.add(list);
				}
			}
			return result;

		}

		private boolean isTopPage(){
			return TAB_INDEX == Fragment_Game.TabIndex.TOP;
		}

		/**
		 * Only on the TOP tab at group top level does it collect the first 9 new prizes and every
		 * item that isNinniMatomePrize accepts; everywhere else both lists are new and empty, so
		 * their sizes read as 0.
		 */
		private void createPrizeListForTOPCategory(ArrayList<ServiceList> filterdList){
			ArrayList<ServiceList> newPrizeList = new ArrayList<>();
			ArrayList<ServiceList> specialPrizeList = new ArrayList<>();
			if( isTopPage() && isMatomeTop() ) {

				for (ServiceList list : filterdList) {
					if (list.isNewPrize() && newPrizeList.size() < 9) {
						newPrizeList.add(list);
					}
					if (list.isNinniMatomePrize()) {
						specialPrizeList.add(list);
					}
				}
				newPrizeListForTopPage = newPrizeList;
				specialPrizeListForTopPage = specialPrizeList;
			}else {
				newPrizeListForTopPage = newPrizeList;
				specialPrizeListForTopPage = specialPrizeList;
			}

		}

		private boolean isMatomeTop(){
			return TextUtils.isEmpty(GlobalData.getInstance().getCurrentParentId(TAB_INDEX));
		}

		/**
		 * Runs the pipeline: subcategory filter, then search. With an active search, or on the
		 * PRACTICE tab, groups are ignored and only unique booths are kept; otherwise the current
		 * group's children are kept. The TOP lists and item positions are then rebuilt from that
		 * result.
		 */
		private void updateFilterItemList() {
			ArrayList<ServiceList> filteredList = filterSubcategoryItemList(gameArr, currentPickupFilter);
			ArrayList<String> queryText = GlobalData.getInstance().getSearchQueryTextList();
			if( !queryText.isEmpty()){
				filteredList = fillterdServiceListFromSearchQuery(filteredList, queryText);
			}
			ArrayList<ServiceList> topPageItemList = new ArrayList<ServiceList>();
			String parentId = GlobalData.getInstance().getCurrentParentId(TAB_INDEX);
			if( TAB_INDEX == Fragment_Game.TabIndex.PRACTICE
					|| !queryText.isEmpty() ){
				onFilterGameArr = uniqPrizeList(filteredList);
			}else{
				onFilterGameArr = fillterdServiceListFromMatomeParent(filteredList, parentId);
			}
			createPrizeListForTOPCategory(onFilterGameArr);
            itemPos.calc(TAB_INDEX, parentId, bannerCount>0, newPrizeListForTopPage.size(), specialPrizeListForTopPage.size());
		}

		/**
		 * Returns the first item whose daiName equals the argument, or null.
		 */
		private ServiceList serachServiceList(String daiName){
			for(ServiceList list : gameArr){
				if( daiName.equals(list.daiName())){
					return list;
				}
			}
			return null;
		}
		/**
		 * Stores the parent id per tab in GlobalData before recomputing, since
		 * updateFilterItemList reads it back from there.
		 */
		public void changeMatomeParent(String parentId) {
			GlobalData.getInstance().setCurrentParentId(TAB_INDEX, parentId);
            updateFilterItemList();
		}

		public void changeQueryText() {
			updateFilterItemList();
		}

        /**
         * Always recomputes, even when the position is unchanged, and reports whether it changed.
         */
        public boolean selectMenuSubcategory(int position) {
			boolean isChange = currentPickupFilter != position;
            currentPickupFilter = position;
            updateFilterItemList();
			return isChange;
        }

		/**
		 * On the PICKUP tab the filter argument is ignored and only items tagged "5" are kept; an
		 * item with that tag twice is added twice.
		 */
		public ArrayList<ServiceList> filterSubcategoryItemList(ArrayList<ServiceList> gameArr, int currentPickupFilter) {
			if( GameCategoryDataStruct.this.TAB_INDEX == Fragment_Game.TabIndex.PICKUP ){
				ArrayList<ServiceList> result = new ArrayList<>();
				for( ServiceList item : gameArr){
					for( ServiceList.PickupTag tag : item.getTags()){
						if( tag.id.equals("5")){	//Pick Up
							result.add(item);
						}
					}
				}
				return result;
			}else {
				// Position 0 returns the input list itself. Any other position reads its id from
				// subCategoryArr, so positions must line up with the spinner's list.
				if( currentPickupFilter == 0) {
					return gameArr;
				}

				ArrayList<ServiceList> result = new ArrayList<ServiceList>();
                String filterId = subCategoryArr.get(currentPickupFilter).id;
				switch (GameCategoryDataStruct.this.TAB_INDEX) {
					case PICKUP:
					    if( currentPickupFilter == 0){
                            return gameArr;
                        }
						for( ServiceList item : gameArr){
							for( ServiceList.PickupTag tag : item.getTags()){
								if( tag.id.equals(filterId)){
									result.add(item);
								}
							}
						}
						return result;
					case GENRES:
						for (ServiceList item : gameArr) {
							if (item.genre.contains(filterId)) {
								result.add(item);
							}
						}
						return result;
					case PLAY_TYPES:
						for (ServiceList item : gameArr) {
							if (item.playtype.contains(filterId)) {
								result.add(item);
							}
						}
						return result;
					case CHARACTERS:
						for (ServiceList item : gameArr) {
							if (item.character.contains(filterId)) {
								result.add(item);
							}
						}
						return result;
					case MAKERS:
						for (ServiceList item : gameArr) {
							if (item.maker.contains(filterId)) {
								result.add(item);
							}
						}
						return result;
					default:
						return gameArr;
				}
			}
		}

		/**
		 * Keeps only booth items, the first one for each daiName: two booths named "A" leave only
		 * the first, and group items are dropped.
		 */
		private ArrayList<ServiceList> uniqPrizeList(ArrayList<ServiceList> gameArr){
			ArrayList<ServiceList> result = new ArrayList<>();
			Set<String> uniqList = new HashSet<>();
			for( ServiceList item : gameArr ) {
				String daiName = item.daiName();
				if (item.is_booth && !uniqList.contains(daiName)) {
					result.add(item);
					uniqList.add(daiName);
				}
			}
			return result;
		}
		/**
		 * Keeps the subcategories that at least one item matches; a null input gives an empty
		 * list, which hides the spinner.
		 */
		private ArrayList<IdValue> pickupCleanUp(ArrayList<IdValue> subCategory) {
			ArrayList<IdValue> results = new ArrayList<IdValue>();
			if( subCategory != null ) {
				int size = subCategory.size();
				for (int i = 0; i < size; i++) {
					if (hasServiceItemInList(subCategory, i)) {
						results.add(subCategory.get(i));
					}
				}
			}
			return results;
		}

		/**
		 * PRACTICE keeps every entry. GENRES, PLAY_TYPES, CHARACTERS, MAKERS and PICKUP need a
		 * matching item. Any tab without a case here, such as TOP, gets false, so its cleaned list
		 * is empty.
		 */
		public boolean hasServiceItemInList(ArrayList<IdValue> subCategory, int filterPos) {
			String filterId = subCategory.get(filterPos).id;
			switch (TAB_INDEX) {
				case PRACTICE:
					return true;
				case GENRES:
					for (ServiceList item : gameArr) {
						if (item.genre.contains(filterId)) {
                            return true;
						}
					}
					break;
				case PLAY_TYPES:
					for (ServiceList item : gameArr) {
					    if (item.playtype.contains(filterId)) {
                            return true;
						}
					}
					break;
				case CHARACTERS:
					for (ServiceList item : gameArr) {
						if (item.character.contains(filterId)) {
                            return true;
						}
					}
					break;
				case MAKERS:
					for (ServiceList item : gameArr) {
                        if (item.maker.contains(filterId)) {
                            return true;
					    }
					}
					break;
                case PICKUP:
                    for( ServiceList item : gameArr){
                        for( ServiceList.PickupTag tag : item.getTags()){
                            if( tag.id.equals(filterId)){
                                return true;
                            }
                        }
                    }
                    break;
			}
			return false;
		}

		/**
		 * Label for the "all" entry; PRACTICE, PICKUP and any tab without a case get an empty
		 * string.
		 */
		public String getDefaultPickup(){
			switch (TAB_INDEX) {
				case PRACTICE:
					return "";
				case GENRES:
					return MLString.localized("#category_all_genre");
				case PLAY_TYPES:
					return MLString.localized("#category_all_playtype");
				case CHARACTERS:
					return MLString.localized("#category_all_character");
				case MAKERS:
					return MLString.localized("#category_all_maker");
				case PICKUP:
					return "";
			}
			return "";
		}

		/**
		 * Title of the item whose id is the current parent id; empty at the top level or when no
		 * item matches.
		 */
		public String getMatomeTitle() {
			String parentId = GlobalData.getInstance().getCurrentParentId(TAB_INDEX);
			if (TextUtils.isEmpty(parentId)) {
				return "";
			}
			for (ServiceList item : gameArr) {
				if( parentId.equals(item.id) ) {
					return item.service_title;
				}
			}
			return "";
		}
	}

	/**
	 * Adds half the spacing on each side of every cell, so neighbours end up a full space apart:
	 * at density 3, 8 dp is 24 px, 12 px per side and 24 px between cells.
	 */
	public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
		private final int spaceValue;

		VerticalSpaceItemDecoration(float space) {
			spaceValue = (int) space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// the banner gets no spacing
			if( !(view instanceof HeaderAd) ) {
				outRect.bottom = spaceValue / 2;
				outRect.top = spaceValue / 2;
				outRect.left = spaceValue / 2;
				outRect.right = spaceValue / 2;
			}
		}
	}

	/**
	 * Only redraws; the data struct is not recomputed here.
	 */
	public void updateFillterdCondtionData(){
		adapterGame.notifyDataSetChanged();
	}

	/**
	 * Walks the visible children by adapter position from the first visible one; with first
	 * visible 12 and 9 children it checks 12 to 20. A row is refreshed when its daiNo has a
	 * changed play status, and every group row is refreshed because its status comes from
	 * playingMatomeId. Header, footer and banner holders are skipped.
	 */
	public void updateBundleData(){
		Set<Integer> daiList = PlayStatus.getInstance().getChangedPlayStatus().keySet();
		int count = game_list.getChildCount();
		int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
		for (int i = 0; i < count; i++) {
			final int position = firstVisibleItemPosition + i;
			RecyclerView.ViewHolder holder = game_list.findViewHolderForAdapterPosition(position);
			if( holder != null && holder instanceof Adapter_GameList.RecyclerViewHolder) {
				Adapter_GameList.RecyclerViewHolder viewHolder = (Adapter_GameList.RecyclerViewHolder) holder;
				if (daiList.contains(viewHolder.holder.daiNo) || !viewHolder.holder.isBooth ) {
					if (adapterGame != null) {
						adapterGame.notifyItemChanged(position);
					}
				}
			}
		}
	}

}
