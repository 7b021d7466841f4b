/*
 * Base RxJava subscriber that ties a request's lifecycle to optional UI. onStart shows a progress
 * dialog, onCompleted and onError dismiss it, and each onNext item goes to the subclass's
 * MyCallBack. onError turns unknown-host, timeout and connect failures into readable messages.
 * These appear on the LoadingLayout when one was given and as a toast otherwise, while
 * HttpException is handed to ErrorCallBack.
 */
package com.torbero.supplier.observer;

import android.app.ProgressDialog;

import com.torbero.supplier.utils.UIUtils;

import ezy.ui.layout.LoadingLayout;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.Subscriber;

public abstract class MySubcriber<T> extends Subscriber<T> {

    private LoadingLayout vLoading;
    private ProgressDialog dialog = null;

    public MySubcriber() {

    }

    public MySubcriber(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public MySubcriber(LoadingLayout vLoading) {
        this.vLoading = vLoading;
    }

    @Override
    public void onStart() {
        // The isShowing checks keep show and dismiss from being repeated when the dialog is
        // already in that state.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onCompleted() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void onError(Throwable e) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Each constructor sets at most one of dialog and vLoading, so the default and dialog
        // constructors always end in the toast branch.
        if (vLoading != null) {
            def(vLoading, e);
        } else {
            def(e);
        }
    }

    @Override
    public void onNext(T t) {
        MyCallBack(t);
    }

    private void def(Throwable e) {
        //网络错误
        if (e instanceof UnknownHostException) {
            UIUtils.makeToast("找不到服务器,请检查网络设置");
        } else if (e instanceof SocketTimeoutException) {
            UIUtils.makeToast("网络连接超时,请检查网络设置");
        } else if (e instanceof ConnectException) {
            UIUtils.makeToast("网络连接失败,请检查网络设置");
        } else if(e instanceof HttpException){
            ErrorCallBack(e);
        } else {
            UIUtils.makeToast(e.getMessage());
        }
        e.printStackTrace();
    }

    private void def(LoadingLayout vLoading, Throwable e) {
        //网络错误
        if (e instanceof UnknownHostException) {
            vLoading.setErrorText("找不到服务器,请检查网络设置");
        } else if (e instanceof SocketTimeoutException) {
            vLoading.setErrorText("网络连接超时,请检查网络设置");
        } else if (e instanceof ConnectException) {
            vLoading.setErrorText("网络连接失败,请检查网络设置");
        } else if(e instanceof HttpException){
            ErrorCallBack(e);
        } else {
            vLoading.setErrorText("发生未知错误");
        }
        vLoading.showError();
        e.printStackTrace();
    }


    protected abstract void MyCallBack(T t);

    protected abstract void ErrorCallBack(Throwable e);


}
