/*
 * Lets the user reward the author of the article passed as "articleBean". The amount comes from a
 * grid of preset amounts or a free-entry field, is checked against the account balance, and is
 * then sent. State shared between the button handler and the callbacks: amount holds the text last
 * submitted, balance and balanceLoaded hold the fetched balance. If the button is pressed before
 * the balance is known, loadBalance(true) fetches it and then runs the same balance check before
 * calling submitReward. Choosing a preset clears the "other amount" check and hides the field, and
 * choosing "other" clears the preset selection.
 */
package com.zenvator.ui.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Article;
import app.article.RewardRequest;
import app.http.request.ApiRequest;
import app.net.service.AccountBalanceRequest;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章打赏
 *
 */
public class ArticleRewardActivity extends BaseActivity {

    private EditText moneyInput;
    private ImageView avatarView;
    private TextView nameView;
    private GridView rewardGrid;
    private RewardAdapter rewardAdapter;
    private TextView balanceText;
    private View otherMoneyLayout;
    private CheckedImageView otherMoneyCheck;
    private Button rewardButton;

    private Article article;
    /**
     * Valid only when balanceLoaded is true; until then the button handler fetches it instead of
     * comparing.
     */
    private float balance;
    private boolean balanceLoaded;
    /**
     * Set from the input on each button press and read again by loadBalance(true) and submitReward
     * after their requests return.
     */
    private String amount;

    @Override
    protected void initData() {
        article = (Article) getIntent().getSerializableExtra("articleBean");
        ImageLoader.display(avatarView, article.getAvatar(), R.drawable.yb_default_doctor);
        nameView.setText(article.getAuthorName());

        // Starts at "1" to match the first preset, which is shown as checked because
        // selectedPosition starts at 0.
        moneyInput.setText("1");
        List<String> moneyList = new ArrayList<>();
        moneyList.add("1");
        moneyList.add("5");
        moneyList.add("10");
        moneyList.add("20");
        moneyList.add("88");
        moneyList.add("168");
        rewardAdapter = new RewardAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                otherMoneyCheck.setChecked(false);
                // The chosen preset is written into the hidden input, so the button always reads
                // the amount from moneyInput whichever way it was chosen.
                moneyInput.setText(rewardAdapter.getItem(position));
                moneyInput.setVisibility(View.GONE);
            }
        });
        rewardAdapter.addAll(moneyList);
        rewardGrid.setAdapter(rewardAdapter);
        // Fetches the balance only to show it; submit=false keeps this from sending a reward.
        loadBalance(false);
    }

    @Override
    protected void initEvents() {
        otherMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardAdapter.clearSelection();
                otherMoneyCheck.setChecked(true);
                // The field is emptied so the user types a new amount; pressing the button with it
                // empty shows the input-amount toast.
                moneyInput.setText("");
                moneyInput.setVisibility(View.VISIBLE);
            }
        });
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = moneyInput.getText().toString().trim();
                if (TextUtils.isEmpty(amount)) {
                    showShortToast(R.string.yb_input_amount);
                    return;
                }
                // Examples: "0.5" passes, "0" or "-3" gets the greater-than-zero toast, and "abc"
                // gets the input-amount toast.
                float inMoney;
                try {
                    inMoney = Float.parseFloat(amount);
                } catch (NumberFormatException e) {
                    showShortToast(R.string.yb_input_amount);
                    return;
                }
                if (inMoney <= 0) {
                    showShortToast(R.string.yb_reward_greater_than_zero);
                    return;
                }
                // the balance is loaded first when it is not known yet
                if (balanceLoaded) {
                    // Example: with a balance of 10, entering 20 shows the not-enough toast and 10
                    // is sent.
                    if (inMoney > balance) {
                        showShortToast(R.string.yb_your_balance_not_enough);
                    } else {
                        submitReward();
                    }
                } else {
                    // With submit=true, the amount is checked against the balance as soon as it
                    // arrives and the reward is then sent. If loading fails, only a toast is shown.
                    loadBalance(true);
                }
            }
        });
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_reward;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_reward, true);
        moneyInput = (EditText) findViewById(R.id.et_money);
        avatarView = (ImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        rewardGrid = (GridView) findViewById(R.id.gv_reward);
        otherMoneyLayout = findViewById(R.id.ll_other_money);
        otherMoneyCheck = (CheckedImageView) findViewById(R.id.civ_other_money);
        balanceText = (TextView) findViewById(R.id.tv_blance);
        rewardButton = (Button) findViewById(R.id.btn_reward);
    }

    /**
     * Shows each preset amount as a checkable item, with one selected index shared by all rows. It
     * reports taps to the activity through the listener.
     */
    public class RewardAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;
        private ItemClickListener listener;
        /**
         * Index of the checked preset; it starts at 0 and is -1 after clearSelection, which checks
         * no row.
         */
        private int selectedPosition;

        private RewardAdapter(Context context, ItemClickListener l) {
            super(context, R.layout.item_article_reward);
            inflater = LayoutInflater.from(context);
            listener = l;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_article_reward, parent, false);
                holder.checkedText = (CheckedTextView) convertView.findViewById(R.id.tv_reward);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each amount is shown through the yb_param_yuan format string.
            holder.checkedText.setText(getString(R.string.yb_param_yuan, getItem(position)));
            holder.checkedText.setChecked(position == selectedPosition);
            // The listener is set again on every bind so it captures this row's position even when
            // the view is reused.
            holder.checkedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    // Redraws the grid so the old row is unchecked and the tapped row is checked.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            return convertView;
        }

        private void clearSelection() {
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        public class ViewHolder {
            CheckedTextView checkedText;
        }
    }

    /**
     * submit=true is used only from the button, after amount has been validated, so parsing amount
     * here again gives the same positive number.
     */
    private void loadBalance(final boolean submit) {
        ApiRequest<String> request = new AccountBalanceRequest(this);
        request.setCallback(new ApiRequest.RequestCallback2<String>() {
            @Override
            public void onFailure(String code, String msg, int dataCode) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String code, String msg, String data) {
                // Marks the balance as known so later presses compare right away instead of
                // fetching again.
                balanceLoaded = true;
                balance = Float.parseFloat(data);
                balanceText.setText(getString(R.string.yb_balance_param_yuan, data));
                if (submit) {
                    if (Float.parseFloat(amount) > balance) {
                        showShortToast(R.string.yb_your_balance_not_enough);
                    } else {
                        submitReward();
                    }
                }
            }
        });
        request.executeWithProgress(true);
    }

    /**
     * Sends the article id, author id, author type and the amount text as entered, for example
     * "5". The screen closes only on success; on failure it stays open with a toast.
     */
    private void submitReward() {
        RewardRequest request = new RewardRequest(this);
        request.putRewardParams(article.getArticleId(), article.getAuthorId(),
                article.getAuthorType(), String.valueOf(amount));
        request.setCallback(new ApiRequest.RequestCallback2<String>() {
            @Override
            public void onFailure(String code, String msg, int dataCode) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String code, String msg, String data) {
                showShortToastText(msg);
                finish();
            }
        });
        request.executeWithProgress(true);
    }
}
