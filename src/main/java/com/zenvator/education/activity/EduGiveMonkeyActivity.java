/*
 * Lets the user send a reward to an article's author, either by picking one of six preset amounts
 * in a grid or by typing an amount. A preset tap writes its number into the input, and the text
 * watcher turns the input back into amount, amountValue and a matching grid selection, so both
 * paths end in the same state. The balance is fetched on start; once known, OK also rejects
 * amounts above it. A valid amount is sent with RewardRequest together with the article and author
 * extras, and the screen closes on success.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.graphics.Color;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.article.RewardRequest;
import app.net.service.AccountBalanceRequest;
import app.util.ImageLoader;
import app.util.NetworkUtils;

import com.zenvator.http.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.adapter.RewardAmountAdapter;
import com.zenvator.education.view.DecimalInputFilter;
import com.zenvator.widget.OnItemCheckListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏
 */
public class EduGiveMonkeyActivity extends EducationActivity implements View.OnClickListener {
    private RewardAmountAdapter amountAdapter;

    private ImageView headImage;
    private GridView amountGrid;
    private EditText moneyInput;
    private Button okButton;
    private RelativeLayout payWayLayout;

    private AccountBalanceRequest payPresenter;
    private TextView payWaySelectText, nameText, moneyCountText;
    private Context context;

    private List<String> amountOptions;
    private RewardRequest rewardPresenter;
    /**
     * All come from intent extras as strings; authorType must hold an integer, since submitReward
     * parses it with Integer.parseInt.
     */
    private String articleId = null, amount, authorId = null, authorType = null, authorName, avatar;
    /**
     * balance is meaningful only once hasBalance is true; amountValue mirrors the input and is 0
     * for empty or unparsable text.
     */
    private float balance, amountValue;
    private boolean hasBalance;


    @Override
    public int getLayoutId() {
        return R.layout.edu_activity_give_monkey;
    }

    @Override
    public void initViews() {
        setTitleWithBack("赞赏", true);
        headImage = (ImageView) findViewById(R.id.clv_headImg);
        nameText = (TextView) findViewById(R.id.tv_name);
        amountGrid = (GridView) findViewById(R.id.gridView);
        payWaySelectText = (TextView) findViewById(R.id.tv_pay_way_select);
        okButton = (Button) findViewById(R.id.btn_ok);
        moneyInput = (EditText) findViewById(R.id.et_money);
        moneyCountText = (TextView) findViewById(R.id.tv_money_count);
        payWayLayout = (RelativeLayout) findViewById(R.id.rl_pay_way_select);
    }

    @Override
    public void initData() {
        context = this;
        articleId = getIntent().getStringExtra("articleId");
        authorId = getIntent().getStringExtra("authorId");
        authorType = getIntent().getStringExtra("authorType");
        authorName = getIntent().getStringExtra("authorName");
        avatar = getIntent().getStringExtra("avatar");
        nameText.setText(authorName);
        ImageLoader.loadImage(headImage, avatar, R.drawable.edu_default_article_doctor_user_image);
        // Each option is an integer followed by one character, which the check handler strips,
        // e.g. "168元" yields 168.
        amountOptions = new ArrayList<String>();
        amountOptions.add("1元");
        amountOptions.add("5元");
        amountOptions.add("10元");
        amountOptions.add("20元");
        amountOptions.add("88元");
        amountOptions.add("168元");
        InputFilter[] filters = {new DecimalInputFilter()};
        moneyInput.setFilters(filters);
        amountAdapter = new RewardAmountAdapter(context, new OnItemCheckListener<String>() {

            @Override
            public void onItemCheck(View view, String text) {
                // The selection is read through a static accessor on RewardAmountAdapter; clearing
                // it first keeps at most one preset selected.
                List<String> selectItems = RewardAmountAdapter.getSelectedItems();
                selectItems.clear();
                AppCompatCheckBox checkbox = (AppCompatCheckBox) view;
                if (checkbox.isChecked()) {
                    selectItems.add(text);
                }
                amountAdapter.notifyDataSetChanged();
                // Drops the last character and parses the rest, so "20元" becomes 20; an option not
                // in that form would throw NumberFormatException.
                int amount1 = Integer.parseInt(text.substring(0, text.length() - 1));
                // setText fires afterTextChanged, which recomputes amount and amountValue and
                // re-selects the preset whose text matches, e.g. "20" selects "20元".
                moneyInput.setText(String.valueOf(amount1));
                moneyInput.setSelection(String.valueOf(amount1).length());
            }
        });
        amountAdapter.addAll(amountOptions);
        amountGrid.setAdapter(amountAdapter);
        // Offline, no balance is loaded and hasBalance stays false, so OK then checks only that
        // the amount is positive.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadBalance();
        } else {
            showToast(getResources().getString(R.string.edunet_unavaliable));
        }
    }

    @Override
    public void initListeners() {
        okButton.setOnClickListener(this);
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // amount keeps the trimmed text, which is what submitReward sends; amountValue is
                // used only for the checks in onClick.
                amount = s.toString().trim();
                if (amount.length() > 0) {
                    // Non-empty text is drawn black at 60px, empty text grey at 48px.
                    moneyInput.setTextColor(getResources().getColor(R.color.black));
                    moneyInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60f);
                    try {
                        // Text such as "." fails to parse and gives 0, so OK rejects it.
                        amountValue = Float.parseFloat(amount);
                    } catch (NumberFormatException e) {
                        amountValue = 0f;
                    }
                } else {
                    amountValue = 0f;
                    moneyInput.setTextColor(Color.parseColor("#9f9f9f"));
                    moneyInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48f);
                }
                // Appending the unit lets typed text match a preset: "5" matches "5元", while "5.0"
                // matches none and leaves nothing selected.
                String amount1 = amount + "元";
                List<String> selectItems = RewardAmountAdapter.getSelectedItems();
                selectItems.clear();
                for (int i = 0; i < amountAdapter.getCount(); i++) {
                    if (TextUtils.equals(amount1, (CharSequence) amountAdapter.getItem(i))) {
                        selectItems.add(amount1);
                        break;
                    }
                }
                RewardAmountAdapter.setSelectedItems(selectItems);
                amountAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_pay_way_select) {

        } else if (id == R.id.btn_ok) {
            // Checks run in order: a non-positive amount first, then the balance limit only if the
            // balance loaded, then the network.
            if (amountValue <= 0) {
                showToast("赏金应大于0元");
            } else {
                if (hasBalance) {
                    // E.g. balance 10.5 and amount 20 is refused here, while amount 10.5 passes.
                    if (amountValue > balance) {
                        showToast("您的余额不足");
                    } else {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            submitReward();
                        } else {
                            showToast(getResources().getString(R.string.edunet_unavaliable));
                        }
                    }
                } else {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        submitReward();
                    } else {
                        showToast(getResources().getString(R.string.edunet_unavaliable));
                    }
                }
            }
        }

    }

    @Override
    public void onDataLoaded() {

    }


    /**
     * 获取余额信息
     */
    private void loadBalance() {
        payPresenter = new AccountBalanceRequest(context);
        payPresenter.setCallback(new ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String subCode, String msg, String data) {
                // data is the balance text; it is parsed to a float and shown as is, and
                // hasBalance is set only after parsing succeeds.
                balance = Float.parseFloat(data);
                moneyCountText.setText(String.format("余额%s元", data));
                hasBalance = true;
            }

            @Override
            public void onFailure(String code, String msg, int type) {
                showToast(msg);
            }

        });
        payPresenter.executeWithProgress(true);
    }

    /**
     * 提交赏金
     */
    private void submitReward() {
        // Guards an empty amount before authorType and amount are used below.
        if (TextUtils.isEmpty(amount)) {
            showToast("请输入金额");
            return;
        }
        rewardPresenter = new RewardRequest(context);
        // The amount goes out as typed text, e.g. "12.5", not as the parsed float.
        rewardPresenter.putRewardParams(articleId, authorId, Integer.parseInt(authorType), amount);
        rewardPresenter.setCallback(new ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String subCode, String msg, String data) {
                showToast("赞赏成功");
                // The screen closes only on success; a failure shows the message and keeps the
                // input for another try.
                finish();
            }

            @Override
            public void onFailure(String code, String msg, int type) {
                showToast(msg);
            }

        });
        rewardPresenter.executeWithProgress(true);
    }

}
