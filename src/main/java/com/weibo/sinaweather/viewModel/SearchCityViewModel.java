/*
 * Runs city search as the user types. Text pushed into queryRelay is debounced, empty strings are
 * dropped, and each remaining query becomes a signed request to the search API. The results are
 * converted to SearchCityItem objects and posted to cityResults on the main thread. One
 * subscription, built in the constructor and held in disposables, carries every query until
 * onCleared disposes it. searchListener separately turns city lookups into Slot events on
 * eventLive: FIRST with the city, SECOND with the failure reason.
 */
package com.weibo.sinaweather.viewModel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.weibo.sinaweather.net.api.SearchCityApi;
import com.weibo.sinaweather.data.entity.city.ResultItemEntity;
import com.weibo.sinaweather.data.entity.city.SearchCityEntity;
import com.weibo.sinaweather.data.location.LocationRepository;
import com.weibo.sinaweather.data.model.Slot;
import com.weibo.sinaweather.data.model2.SearchCityItem;
import com.weibo.sinaweather.service.net.ApiServiceFactory;
import com.weibo.sinaweather.util.RequestUtils;

import retrofit2.converter.gson.GsonConverterFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchCityViewModel extends ViewModel {

    public MutableLiveData<List<SearchCityItem>> cityResults;
    public MutableLiveData<Slot> eventLive;

    /**
     * Built once per view model with the Gson converter, when the field is initialized before the
     * constructor body runs.
     */
    private SearchCityApi searchApi = ApiServiceFactory.create(
            "https://api.forecast.example/",
            GsonConverterFactory.create(), SearchCityApi.class);

    public PublishSubject<String> queryRelay;

    private CompositeDisposable disposables;

    public LocationRepository repository;

    public SearchCityViewModel() {
        eventLive = new MutableLiveData<>();

        this.cityResults = new MutableLiveData<>();
        this.queryRelay = PublishSubject.create();
        this.disposables = new CompositeDisposable();

        this.repository = LocationRepository.getInstance();

        // onNext receives the raw List returned by SearchCityEntity.getData.
        DisposableObserver observer = new DisposableObserver() {
            @Override
            public void onNext(Object o) {
                List list = (List) o;

                cityResults.setValue(toSearchItems(list));
            }

            @Override
            public void onError(Throwable e) {
                // Any error reaching here ends the stream: cityResults becomes null, and later
                // queries produce nothing.
                cityResults.setValue(null);
            }

            @Override
            public void onComplete() {

            }
        };

        // 构建搜索流：按时间处理输入、过滤空输入、转换为搜索请求
        // The time-based stage waits for a 300 ms pause in typing, on the computation scheduler.
        Observable<String> timedObservable = this.queryRelay.debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation());

        // Empty strings are dropped after the debounce, so clearing the box sends no request and
        // cityResults keeps its last list.
        Observable<String> filteredObservable = timedObservable.filter(SearchCityViewModel::isNotEmpty);

        // A new query switches to its own request, and the previous one is dropped.
        Observable<SearchCityEntity> searchObservable = filteredObservable.switchMap(this::searchCity);

        // observeOn moves delivery to the main thread, because setValue must run there while the
        // request runs on an io thread.
        searchObservable.map((Function<SearchCityEntity, List>) SearchCityEntity::getData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        // Holding the observer lets onCleared cancel the debounce and any request in flight in one
        // dispose call.
        this.disposables.add(observer);
    }

    private static boolean isNotEmpty(String w) throws Exception {
        return !TextUtils.isEmpty(w);
    }


    /**
     * The query is put under "w" before addSignedParams runs, so that call sees it. A failed
     * request gives no result and leaves the search stream running for later queries.
     */
    private ObservableSource<SearchCityEntity> searchCity(String query) throws Exception {

        HashMap<String, String> params = new HashMap<>();
        params.put("w", query);
        RequestUtils.addSignedParams(params);

        // The request runs on an io thread, while the debounce before it runs on the computation
        // scheduler.
        return searchApi.searchCity(params)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(Observable.empty());
    }

    @Override
    public final void onCleared() {
        super.onCleared();

        this.disposables.dispose();
        // Clearing the field does not unregister the listener from any repository.
        this.searchListener = null;
    }

    /**
     * A null list gives an empty result. Each element must be a ResultItemEntity, and its text,
     * newCityCode, cityName, isForeign and isScenic fill one SearchCityItem, in order.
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

    public LocationRepository.CityCallback searchListener = new LocationRepository.CityCallback() {
        @Override
        public void onSuccess(String city) {

            Slot slot = new Slot();

            slot.mode = Slot.Mode.FIRST;
            slot.payload = city;

            eventLive.setValue(slot);
        }

        @Override
        public void onFailure(String reason) {

            Slot slot = new Slot();

            slot.mode = Slot.Mode.SECOND;
            slot.payload = reason;
            eventLive.setValue(slot);
        }
    };


}
