// Stand-in for ezy.ui.layout.LoadingLayout (not served by any registry here): only the members this app calls.
// Keeps its first child as the content view and switches between content, a loading view and an
// error view (message plus retry button), all built in code. Starts in the loading state.
package ezy.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {
    private View content, loadingView;
    private LinearLayout errorView;
    private TextView errorText;
    private Button retryButton;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts a LoadingLayout in place of the first child of the activity's content frame. */
    public static LoadingLayout wrap(Activity activity) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        View view = parent.getChildAt(0);
        parent.removeView(view);
        LoadingLayout layout = new LoadingLayout(activity, null);
        parent.addView(layout, 0, view.getLayoutParams());
        layout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setup();
        return layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 1) {
            removeViewAt(1);
        }
        setup();
    }

    private void setup() {
        content = getChildAt(0);
        Context context = getContext();
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        errorText = new TextView(context);
        errorText.setText("加载失败");
        errorText.setGravity(Gravity.CENTER);
        errorView.addView(errorText);
        retryButton = new Button(context);
        retryButton.setText("重试");
        errorView.addView(retryButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showLoading();
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(content);
    }

    public void showError() {
        show(errorView);
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    public void setRetryListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    private void show(View shown) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == shown ? VISIBLE : GONE);
        }
    }
}
