package com.weibo.sinaweather.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.prefs.FlutterListPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the weather cards the Flutter panel keeps in FlutterSharedPreferences, in their order.
 * Started for result 201 with the current city code; the main screen resends the city to the
 * panel when it returns.
 */
public class CardManagerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manager);
        List<String> cards = FlutterListPrefs.getList(this, "flutter.sp_key_card_list", "");
        if (cards == null) {
            cards = new ArrayList<>();
        }
        ListView cardList = findViewById(R.id.card_list);
        cardList.setEmptyView(findViewById(R.id.card_list_empty));
        cardList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cards));
    }
}
