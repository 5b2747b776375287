package com.weibo.sinaweather.viewModel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.m;
import android.text.TextUtils;

import com.weibo.sinaweather.net.api.SearchCityApi;
import com.weibo.sinaweather.data.entity.city.ResultItemEntity;
import com.weibo.sinaweather.data.entity.city.SearchCityEntity;
import com.weibo.sinaweather.data.location.LocationRepository;
import com.weibo.sinaweather.data.model.Slot;
import com.weibo.sinaweather.data.model2.SearchCityItem;
import com.weibo.sinaweather.service.net.ApiServiceFactory;
import com.weibo.sinaweather.util.RequestUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchCityViewModel extends ViewModel {

    public m<List<SearchCityItem>> cityResults;
    public m<Slot> eventLive;

    /**
     * Built during field initialization, before the constructor body runs.
     */
    private SearchCityApi searchApi = ApiServiceFactory.create(
            "https://api.forecast.example/",
            c.b.a.a_2.a(), SearchCityApi.class);

    public io.a.i.a_2<String> queryRelay;

    private CompositeDisposable disposables;

    public LocationRepository repository;

    public SearchCityViewModel() {
        eventLive = new m<>();

        this.cityResults = new m<>();
        this.queryRelay = io.a.i.a_2.d();
        this.disposables = new CompositeDisposable();

        this.repository = LocationRepository.getInstance();

        // Results pass through toSearchItems before posting, and an error posts null.
        io.a.f.a_2 observer = new io.a.f.a_2() {
            @Override
            public void onNext(Object o) {
                List list = (List) o;

                cityResults.a(toSearchItems(list));
            }

            @Override
            public void onError(Throwable e) {
                cityResults.a(null);
            }

            @Override
            public void onComplete() {

            }
        };

        // 构建搜索流：按时间处理输入、过滤空输入、转换为搜索请求
        io.a.i.a_2<String> relay = this.queryRelay;
        // The time-based stage uses millisecond units on this scheduler.
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = io.a.h.a_2.a();
        io.a.e.b.b_2.a(unit, "unit is null");
        io.a.e.b.b_2.a(scheduler, "scheduler is null");
        Observable timedObservable = io.a.g.a_2.a(new io.a.e.e.b.d(relay, unit, scheduler));

        // Drops null and empty queries, so searchCity never receives them.
        Predicate<String> notEmpty = SearchCityViewModel::isNotEmpty;
        io.a.e.b.b_2.a(notEmpty, "predicate is null");
        Observable filteredObservable = io.a.g.a_2.a(new io.a.e.e.b.f(timedObservable, notEmpty));

        Function<String, ObservableSource> mapper = this::searchCity;
        int bufferSize = Observable.b();
        io.a.e.b.b_2.a(mapper, "mapper is null");
        io.a.e.b.b_2.a(bufferSize, "bufferSize");

        // Both branches must use the same mapper, so keep them in step when changing the search
        // step.
        Observable searchObservable;
        if (filteredObservable instanceof io.a.e.c.c_2) {
            Object value = ((io.a.e.c.c_2) filteredObservable).call();
            searchObservable = value == null ? Observable.c() : io.a.e.e.b.p.a(value, mapper);
        } else {
            searchObservable = io.a.g.a_2.a(new io.a.e.e.b.t(filteredObservable, mapper, bufferSize));
        }

        // Each response is reduced to its data list before reaching the observer.
        searchObservable.a((Function<SearchCityEntity, List>) SearchCityEntity::getData)
                .a(io.a.a.b.a_2.a())
                .b(observer);

        // The observer is the only entry added to disposables.
        this.disposables.a(observer);
    }

    private static boolean isNotEmpty(String w) throws Exception {
        return !TextUtils.isEmpty(w);
    }


    /**
     * The query is put under "w" before addSignedParams runs, so that call sees it.
     */
    private ObservableSource searchCity(String query) throws Exception {

        HashMap<String, String> params = new HashMap<>();
        params.put("w", query);
        RequestUtils.addSignedParams(params);

        return searchApi.searchCity(params)
                .b(io.a.h.a_2.b());
    }

    @Override
    public final void a() {
        super.a();

        this.disposables.a();
        // Dropping the field does not affect anything still holding the old listener.
        this.searchListener = null;
    }

    /**
     * Null input gives an empty list. Elements are cast to ResultItemEntity.
     */
    static List toSearchItems(List list) {
        List res = new ArrayList<>();

        if (list != null) {
            for (ResultItemEntity entity : (List<ResultItemEntity>) list) {
                res.add(new SearchCityItem(entity.text, entity.newCityCode,
                        entity.cityName, entity.isForeign, entity.isScenic));
            }
        }

        return res;
    }

    /**
     * Success posts FIRST with the city, and an error posts SECOND with the reason.
     */
    public LocationRepository.CityCallback searchListener = new LocationRepository.CityCallback() {
        @Override
        public void onSuccess(String city) {

            Slot slot = new Slot();

            slot.mode = Slot.Mode.FIRST;
            slot.payload = city;

            eventLive.a(slot);
        }

        @Override
        public void onError(String reason) {

            Slot slot = new Slot();

            slot.mode = Slot.Mode.SECOND;
            slot.payload = reason;
            eventLive.a(slot);
        }
    };


}
