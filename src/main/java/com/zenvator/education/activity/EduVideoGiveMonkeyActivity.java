/*
 * A reward screen that pays an article's author. It reads the article bean from the launching
 * intent, shows the author's name and avatar, and offers six preset amounts in a grid beside a
 * free-entry amount field. When a network is available it fetches the account balance as the
 * screen starts. Picking a preset writes its number into the field; the field's text watcher then
 * recomputes rewardAmount and re-checks whichever preset matches the text, so the grid and the
 * field stay in step through the adapter's static checked list. Confirm checks the amount and, if
 * the balance has loaded, the balance, then posts the reward and closes the screen on success.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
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

import com.zenvator.e.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.a.RewardAmountAdapter;
import com.zenvator.education.b.EduArticleBean;
import com.zenvator.education.f.GiveMonkeyTask;
import com.zenvator.education.f.AccountBalanceTask;
import com.zenvator.education.utils.NetworkUtils;
import com.zenvator.education.view.DecimalInputFilter;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.OnItemCheckListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 视频打赏
 */

public class EduVideoGiveMonkeyActivity extends EducationActivity implements View.OnClickListener
{

    private RelativeLayout payWayLayout;
    private ImageView headImage;
    private TextView nameText;
    private GridView gridView;
    private EditText moneyInput;
    private TextView moneyCountText;
    private TextView payWayText;
    private Button confirmButton;

    private Context context;
    private List<String> amountOptions;
    /**
     * Created anew on each loadAccount call; it reports back through the callback passed to
     * execute.
     */
    private AccountBalanceTask balanceTask;

    private String articleId = null;
    private String authorId = null;
    private int authorType;
    /**
     * Trimmed text of the amount field, set by the text watcher. It is sent unchanged as the price
     * parameter, so the server gets what was typed rather than the parsed rewardAmount.
     */
    private String priceText;
    private RewardAmountAdapter amountAdapter;
    /**
     * Parsed from the balance response. It is only compared against when balanceLoaded is true, so
     * a pending or failed balance load never blocks a reward.
     */
    private float balance;
    private boolean balanceLoaded;
    /**
     * Parsed value of priceText. It is 0 when the field is empty or the text does not parse as a
     * float.
     */
    private float rewardAmount;
    private EduArticleBean articleBean;
    private GiveMonkeyTask giveMonkeyTask;

    @Override
    public int getLayoutResId()
    {
        return R.layout.edu_activity_give_monkey;
    }

    @Override
    public void initView()
    {
        setTitleWithBack("赞赏", true);

        headImage = (ImageView) findViewById(R.id.clv_headImg);
        nameText = (TextView) findViewById(R.id.tv_name);
        gridView = (GridView) findViewById(R.id.gridView);
        payWayText = (TextView) findViewById(R.id.tv_pay_way_select);
        confirmButton = (Button) findViewById(R.id.btn_ok);
        moneyInput = (EditText) findViewById(R.id.et_money);
        moneyCountText = (TextView) findViewById(R.id.tv_money_count);
        payWayLayout = (RelativeLayout) findViewById(R.id.rl_pay_way_select);

    }

    @Override
    public void initData()
    {
        context = this;
        // 视频bean
        articleBean = (EduArticleBean) getIntent().getSerializableExtra("eduArticleSeriableBean");

        // These three values go unchanged into the articleId, authorId and authorType parameters
        // of the reward request.
        articleId = articleBean.getArticleID();
        authorId = articleBean.getAuthorId();
        authorType = articleBean.getAuthorType();

        // Only author types 1, 2 and 3 set the name; any other type leaves the layout's own text
        // in place.
        if (Integer.valueOf(authorType) == 1) {
            nameText.setText(articleBean.getArticleInfo().getAuthorName());
        } else if (Integer.valueOf(authorType) == 2) {
            nameText.setText(articleBean.getArticleInfo().getAuthorName());
        } else if (Integer.valueOf(authorType) == 3) {
            nameText.setText(articleBean.getArticleInfo().getAuthorName());
        }

        // 用户头像
        ImageLoader.displayImage(headImage, articleBean.getArticleInfo().getAvatar(),R.drawable.edu_default_article_doctor_user_image);

        // Each option is a number followed by a one-character unit. The check listener strips the
        // last character and parses the rest as an int, so new options must keep that shape, e.g.
        // "88元" becomes 88.
        amountOptions = new ArrayList<>();
        amountOptions.add("1元");
        amountOptions.add("5元");
        amountOptions.add("10元");
        amountOptions.add("20元");
        amountOptions.add("88元");
        amountOptions.add("168元");

        // The filter decides which keystrokes reach the field, and so what text the watcher below
        // can see.
        InputFilter[] filters = {new DecimalInputFilter()};
        moneyInput.setFilters(filters);


        // Gives single-choice behaviour: the shared checked list is emptied before the tapped item
        // is re-added. At most one preset stays checked, and a tap that unchecks a box leaves none
        // checked.
        amountAdapter = new RewardAmountAdapter(context, new OnItemCheckListener<String>()
        {
            @Override
            public void onItemChecked(View itemView, String item)
            {
                List<String> checkedRewards = RewardAmountAdapter.getCheckedItems();
                checkedRewards.clear();
                AppCompatCheckBox checkBox = (AppCompatCheckBox) itemView;
                boolean isChecked = checkBox.isChecked();
                if (isChecked) {
                    checkedRewards.add(item);
                }
                amountAdapter.notifyDataSetChanged();
                // Strips the unit and round-trips through Integer so the field receives a plain
                // integer, e.g. "168元" gives "168". Setting the text fires the watcher in
                // initListener, which recomputes rewardAmount and re-checks the same preset.
                String amount = item.substring(0, item.length() - 1);
                String intString = String.valueOf(Integer.parseInt(amount));
                moneyInput.setText(intString);
                // Moves the caret to the end so further typing appends to the amount.
                moneyInput.setSelection(intString.length());
            }
        });

        amountAdapter.addAll(amountOptions);

        gridView.setAdapter(amountAdapter);
        // Without a network the balance is never requested, so balanceLoaded stays false and
        // confirm skips the balance check.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadAccount();
        }else {
            showToast(getResources().getString(R.string.edunet_unavaliable));
        }

    }

    @Override
    public void initListener()
    {
        confirmButton.setOnClickListener(this);
        moneyInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs on every edit, including text written by a preset tap.
                priceText = s.toString().trim();
                // Non-empty text is drawn in black at 60 px; empty text is drawn in grey at 48 px.
                // Text that fails to parse, such as a lone decimal point, counts as 0 so confirm
                // refuses it.
                if (priceText.length() > 0) {
                    moneyInput.setTextColor(getResources().getColor(R.color.black));
                    moneyInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
                    try {
                        rewardAmount = Float.parseFloat(priceText);
                    } catch (NumberFormatException e) {
                        rewardAmount = 0f;
                    }
                } else {
                    rewardAmount = 0f;
                    moneyInput.setTextColor(Color.parseColor("#9f9f9f"));
                    moneyInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
                }

                // Rebuilds the checked preset from the typed text. Typing "20" gives "20元", which
                // matches an option and checks it. Typing "20.5" or "3" matches nothing and leaves
                // the grid unchecked.
                String stringAmount = priceText + "元";
                List<String> checkedReward = RewardAmountAdapter.getCheckedItems();
                checkedReward.clear();
                for (int i = 0; i < amountAdapter.getCount(); i++) {
                    CharSequence item = (CharSequence) amountAdapter.getItem(i);
                    if (TextUtils.equals(stringAmount, item)) {
                        checkedReward.add(stringAmount);
                        break;
                    }
                }
                RewardAmountAdapter.setCheckedItems(checkedReward);
                amountAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDataLoaded()
    {

    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.rl_pay_way_select) {

        } else if (view.getId() == R.id.btn_ok) {
            // Order of checks: the amount must be above 0; then the balance, only if it loaded;
            // then the network. Without a loaded balance the request goes out with no local
            // balance check.
            if (rewardAmount <= 0f) {
                showToast("赏金应大于0元");
                return;
            }
            if (balanceLoaded) {
                // E.g. a balance of 10 and an amount of 20 is refused here before any request is
                // made.
                if (rewardAmount > balance) {
                    showToast("您的余额不足");
                    return;
                }
                if (NetworkUtils.isNetworkAvailable(context)) {
                     submitReward();
                }else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }
            } else {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    submitReward();
                }else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }
            }
        }
    }

    private void loadAccount()
    {
        // Shows a loading indicator while it runs. onSuccess's third argument is the balance as
        // text; it is parsed into balance and shown through the edu_account format before
        // balanceLoaded is set.
        balanceTask = new AccountBalanceTask(context);
        balanceTask.setParams(1, "");
        balanceTask.setShowLoading(true);
        balanceTask.execute(new ApiCallbacks.ResultCallback<String>()
        {

            @Override
            public void onSuccess(String apiId, String result, String balanceStr)
            {
                balance = Float.parseFloat(balanceStr);
                moneyCountText.setText(getString(R.string.edu_account, balanceStr));
                balanceLoaded = true;
            }

            @Override
            public void onFailure(String apiId, String result, int resultState)
            {
                // Only result state 2001 shows the returned message. Any other failure is silent
                // and leaves balanceLoaded false.
                switch (resultState) {
                case 2001:
                     showToast(result);
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void submitReward() {
        // priceText stays null until the field has been edited, so this also catches a confirm
        // before any input.
        if (TextUtils.isEmpty(priceText)) {
            showToast("请输入金额");
            return;
        }
        // All four parameters are strings; price is the raw trimmed text, e.g. "5.50" is sent as
        // typed.
        Map<String, String> params = new HashMap<>();
        params.put("articleId",articleId);
        params.put("authorId",authorId);
        params.put("authorType",String.valueOf(authorType));
        params.put("price",priceText);

        giveMonkeyTask = new GiveMonkeyTask(context);
        giveMonkeyTask.setParams(params);
        giveMonkeyTask.setShowLoading(true);
        giveMonkeyTask.execute(new ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String apiId, String result, String value)
            {
                showToast("赞赏成功");
                // Closing on success returns to the screen that launched this one.
                finish();
            }

            @Override
            public void onFailure(String apiId, String result, int resultState)
            {
                // As with the balance request, only state 2001 surfaces the server's message.
                switch (resultState) {
                    case 2001:
                        showToast(result);
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
