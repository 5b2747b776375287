/*
 * Supplies the guide screen's pages. loadPages builds the page list through an RxJava Observable
 * and delivers it to pages on the main thread. No subscribeOn is given, so createPages runs on the
 * thread that calls loadPages, and only the delivery moves to the main thread. onSubscribe ignores
 * the Disposable, and the stream ends on its own after its single emission.
 */
package com.weibo.sinaweather.viewModel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.model2.Counter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class GuideViewModel extends ViewModel {

    public MutableLiveData<List<Counter>> pages;

    public GuideViewModel() {
        pages = new MutableLiveData<>();
    }

    public final void loadPages() {

        Observable.create(GuideViewModel::createPages)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The unchecked cast holds because createPages emits only a List of
                        // Counter.
                        List<Counter> counters = (List<Counter>) o;

                        pages.setValue(counters);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure publishes null, which observers must treat as having no pages.
                        pages.setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Emits one list of three Counters, in order, whose imageRes holds the drawable id for guide
     * pictures 1 to 3, then completes.
     */
    private static void createPages(ObservableEmitter emitter) throws Exception {

        List<Counter> data = new ArrayList<>();

        // i takes the values 0, 1 and 2; the default branch covers 2 and gives the third picture.
        for (int i=0; i<3; i++) {
            Counter counter = new Counter();

            switch (i) {
                case 0:
                    counter.imageRes = R.drawable.guide_pic1;
                    break;
                case 1:
                    counter.imageRes = R.drawable.guide_pic2;
                    break;
                default:
                    counter.imageRes = R.drawable.guide_pic3;
                    break;
            }

            data.add(counter);
        }

        // The list is emitted before completion, and the observer's onComplete does nothing.
        emitter.onNext(data);

        emitter.onComplete();
    }
}
