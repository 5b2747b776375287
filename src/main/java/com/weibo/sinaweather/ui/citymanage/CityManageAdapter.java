/*
 * Binds a list of ListPosition cities to RecyclerView rows for a city-management screen. Each row
 * holds two layouts: a normal one with a weather icon and temperatures, and an edit one with
 * delete and drag controls. The public editMode flag picks which layout a bind shows, so rows must
 * be rebound for a change to appear. Holders copy recyclerView and listener when they are created,
 * so later changes to those fields do not reach existing holders. Touching the drag handle starts
 * an ItemTouchHelper drag on the SwipeRecyclerView, and tapping delete reports the adapter
 * position to OnItemDeleteListener.
 */
package com.weibo.sinaweather.ui.citymanage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.model2.ListPosition;
import com.weibo.sinaweather.ui.swrecycler.SwipeRecyclerView;

import java.util.List;

public final class CityManageAdapter extends RecyclerView.Adapter {
    private Context            context;
    /**
     * Held by reference, not copied, so outside changes to the list show up after a notify call.
     */
    private List<ListPosition> cities;
    public  SwipeRecyclerView     recyclerView;
    public  boolean            editMode = false;
    public  OnItemDeleteListener listener;

    public CityManageAdapter(Context context, List<ListPosition> cities, SwipeRecyclerView recyclerView) {
        this.context = context;
        this.cities = cities;
        this.recyclerView = recyclerView;
    }

    @Override
    public final int getItemViewType(int position) {
        // Keeps the default, so every row shares one view type and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        // The list lookup runs before the null check, so position must be in range. A null entry
        // returns early and leaves the recycled row showing its previous contents.
        ListPosition listPosition = cities.get(position);
        CityItemViewHolder itemViewHolder = (CityItemViewHolder) holder;
        if (listPosition == null) return;

        if (editMode) {
            itemViewHolder.normalContent.setVisibility(View.GONE);
            itemViewHolder.editContent.setVisibility(View.VISIBLE);
            itemViewHolder.editLocateIcon.setVisibility(listPosition.autoLocated ? View.VISIBLE : View.GONE);
            itemViewHolder.editCityName.setText(listPosition.cityName);
        } else {
            itemViewHolder.normalContent.setVisibility(View.VISIBLE);
            itemViewHolder.editContent.setVisibility(View.GONE);
            itemViewHolder.normalLocateIcon.setVisibility(listPosition.autoLocated ? View.VISIBLE : View.GONE);
            itemViewHolder.normalCityName.setText(listPosition.cityName);
        }

        //天气图标
        try {
            // -1 means no icon and clears the image. Only IllegalArgumentException is caught here.
            if (listPosition.weatherIconRes != -1) {
                itemViewHolder.weatherIcon.setImageResource(listPosition.weatherIconRes);
            } else {
                itemViewHolder.weatherIcon.setImageDrawable(null);
            }
        } catch (IllegalArgumentException e) {
        }
        //温度
        if (listPosition.highTemperature >= -274 && listPosition.lowTemperature >= -274) {
            itemViewHolder.highTemp.setVisibility(View.VISIBLE);
            itemViewHolder.lowTemp.setVisibility(View.VISIBLE);
            itemViewHolder.highTempDegree.setVisibility(View.VISIBLE);
            itemViewHolder.lowTempDegree.setVisibility(View.VISIBLE);
            itemViewHolder.highTemp.setText(String.valueOf(listPosition.highTemperature));
            // The low value is prefixed with "/", e.g. highTemperature 28 and lowTemperature 19 show
            // as "28" and "/19".
            itemViewHolder.lowTemp.setText("/" + String.valueOf(listPosition.lowTemperature));
        } else {
            itemViewHolder.lowTempDegree.setVisibility(View.INVISIBLE);
            itemViewHolder.lowTemp.setVisibility(View.INVISIBLE);
            itemViewHolder.highTemp.setVisibility(View.INVISIBLE);
            itemViewHolder.highTempDegree.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        return cities.size();
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for layout parameters but not attached, as RecyclerView attaches
        // it itself.
        CityItemViewHolder holder = new CityItemViewHolder(LayoutInflater.from(context).inflate(R.layout
                .city_manage_list_item, parent, false));
        // Copied once here; a holder keeps these values for its whole life.
        holder.recyclerView = recyclerView;
        holder.listener = listener;
        return holder;
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    final class CityItemViewHolder extends ViewHolder implements View.OnClickListener, View
            .OnTouchListener {
        SwipeRecyclerView recyclerView;
        OnItemDeleteListener listener;
        private View      normalContent, editContent;//正常情况和编辑情况的itemView
        private TextView  normalCityName, highTemp, lowTemp, highTempDegree,
                lowTempDegree, editCityName;//城市名,最低温,最高温和单位
        private ImageView normalLocateIcon, editLocateIcon,//定位图标
                weatherIcon, deleteIcon, dragHandle;//天气图标.删除城市和拖动图标
        public CityItemViewHolder(View itemView) {
            super(itemView);
            this.normalContent = itemView.findViewById(R.id.city_manage_item_normal_content);
            this.editContent = itemView.findViewById(R.id.city_manage_item_edit_content);
            this.normalCityName = itemView.findViewById(R.id.item_city_name);
            this.normalLocateIcon = itemView.findViewById(R.id.item_locate_icon);
            this.weatherIcon = itemView.findViewById(R.id.item_weather_icon);
            this.highTemp = itemView.findViewById(R.id.item_high_temp);
            this.highTempDegree = itemView.findViewById(R.id.item_high_temp_degree);
            this.lowTemp = itemView.findViewById(R.id.item_low_temp);
            this.lowTempDegree = itemView.findViewById(R.id.item_low_temp_degree);

            this.editLocateIcon = itemView.findViewById(R.id.edit_locate_icon);
            this.editCityName = itemView.findViewById(R.id.edit_city_name);
            this.deleteIcon = itemView.findViewById(R.id.edit_delete_city);
            this.dragHandle = itemView.findViewById(R.id.edit_drag_handle);
            dragHandle.setOnTouchListener(this);
            deleteIcon.setOnClickListener(this);
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            //按下拖动图标时开始拖动当前的item
            if (event.getAction() == MotionEvent.ACTION_DOWN && recyclerView != null) {
                recyclerView.prepareDrag();
                recyclerView.itemTouchHelper.startDrag(this);
            }
            return false;
        }

        @Override
        public final void onClick(View v) {
            if (v == deleteIcon && listener != null) {//删除当前的item
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row's data is
                // changing, and that value is passed on unchanged.
                listener.onItemDelete(this.getAdapterPosition());
            }
        }
    }
}
