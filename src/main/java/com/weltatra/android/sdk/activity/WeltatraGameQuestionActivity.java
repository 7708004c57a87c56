/*
 * Gates the game behind a security question that must be answered correctly. onCreate reads the
 * action type to build the safety tip, finds the views, requests a question and marks a question
 * as pending in AccountManager. The fetch and submit callbacks forward their JSON to the
 * ProgressHandler under codes 142 and 143. The handler accepts a reply only when its timestamp is
 * recent and its sign matches Md5Digest.md5 of appId, timestamp and appKey. An accepted correct
 * answer clears the pending flag, schedules the next delayed prompt for type "1", broadcasts a
 * return to the game and closes the activity. Wrong answers are counted, and logout also clears
 * the pending flag.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.ActivityBroadcaster;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.model.AccountManager;
import com.weltatra.android.sdk.model.QuestionInfo;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.Md5Digest;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGameQuestionActivity extends WeltatraGameBaseActivity {
    
    public static final String TAG = WeltatraGameQuestionActivity.class.getSimpleName();

    String pendingText = "";
    /**
     * Counts status "2" replies for this activity instance only. When the count exceeds 5, on the
     * sixth wrong answer, the input area is swapped for the error layout.
     */
    int wrongAnswerCount = 0;
    String extraText = "";
    LinearLayout answerLayout;
    LinearLayout errorLayout;
    TextView answerTip;
    TextView questionView;
    EditText answerInput;
    Button submitButton;
    Button logoutButton;
    Button getQuestionButton;
    /**
     * Set only when a fetched question passes both checks; validateAndSubmit sends nothing while
     * it is null.
     */
    QuestionInfo currentQuestion = null;
    /**
     * Defaults to "0". The value "1", taken from the WELTATRA_TYPE extra, switches the tip text
     * and turns on the delay-queue handling after a correct answer.
     */
    String actionType = "0";
    String safetyText = "";
    /**
     * Both network callbacks hand their JSON here by what code, 142 for a fetched question and 143
     * for an answer result, so all view changes happen in onMessage.
     */
    ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (142 == msg.what) {
                QuestionInfo questionInfo = new QuestionInfo((JSONObject)msg.obj);
                if(questionInfo.getStatus().equals("0")){
                    // Both values are in seconds, since milliseconds are divided by 1000. The
                    // reply is rejected when the difference exceeds 60000, or when the sign does
                    // not match.
                    long currentTime = System.currentTimeMillis() / 1000;
                    long serverTime = Long.parseLong(questionInfo.getTimestamp());
                    String clientSign1 = Md5Digest.md5(
                            AccountManager.getInstance().getAppId()
                                    + questionInfo.getTimestamp()
                                    + AccountManager.getInstance().getAppKey()).toLowerCase();
                    if ((currentTime - serverTime) > 60000
                            || !clientSign1.equals(questionInfo.getSign())) {
                        // When a fetched reply is rejected, the retry button and placeholder text
                        // appear and currentQuestion keeps its earlier value, which is null on the
                        // first fetch.
                        getQuestionButton.setVisibility(View.VISIBLE);
                        ActivityHelper.showToast(ActivityHelper
                                .getStringResId("niustring_account_error_data_getagain"));
                        questionView.setText(ActivityHelper
                                .getStringResId("niustring_account_noqa_data"));
                    }else{
                        questionView.setText(questionInfo.getQuestion());
                        currentQuestion = questionInfo;
                    }
                }else{
                    questionView.setText(ActivityHelper.getStringResId("niustring_account_noqa_data"));
                    getQuestionButton.setVisibility(View.VISIBLE);
                    // For a non-"0" status, the toast joins the server result, the server message
                    // and the get-again text into one string.
                    ActivityHelper.showToast(questionInfo.getResult()
                            + questionInfo.getMessage()
                            + ActivityHelper
                            .getString(ActivityHelper
                                    .getStringResId("niustring_account_error_data_get_again")));
                }
            }
            if (143 == msg.what) {
                QuestionInfo questionInfo = new QuestionInfo((JSONObject)msg.obj);
                if(questionInfo.getStatus().equals("0")){
                    long currentTime = System.currentTimeMillis() / 1000;
                    long serverTime = Long.parseLong(questionInfo.getTimestamp());
                    String clientSign1 = Md5Digest.md5(
                            AccountManager.getInstance().getAppId()
                                    + questionInfo.getTimestamp()
                                    + AccountManager.getInstance().getAppKey()).toLowerCase();
                    // A rejected answer reply only shows a toast; the input is kept, so the user
                    // can submit again.
                    if ((currentTime - serverTime) > 60000
                            || !clientSign1.equals(questionInfo.getSign())) {
                        ActivityHelper.showToast(ActivityHelper
                                .getStringResId("niustring_account_error_data_post_again"));
                    }else{
                        AccountManager.getInstance().setQuestionPending(false);
                        // For type "1", the head of the delay list is used up. If entries remain,
                        // qAtask is posted after the next delay times 1000 ms; for example, delays
                        // [30, 120] become [120], and the task is scheduled after 120000 ms.
                        if(actionType.equals("1")&&AccountManager.getInstance().getQuestion().getQuestionDelays().size() > 0){
                            AccountManager.getInstance().getQuestion().getQuestionDelays().remove(0);
                            if(AccountManager.getInstance().getQuestion().getQuestionDelays().size() > 0){
                            ActivityHelper.qAhandler.postDelayed(ActivityHelper.qAtask, 
                                    AccountManager.getInstance().getQuestion().getQuestionDelays().get(0) * 1000);
                            }
                        }
                        // Broadcasts the package name plus "_GAMESDK_ACTION_MESSAGE_POSTFIX" with
                        // BACKTOGAME, then closes this screen through ActivityBroadcaster using
                        // the inherited flag.
                        ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
                                .concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"), WeltatraGameCode.BACKTOGAME,
                                WeltatraGameQuestionActivity.this);
                        ActivityBroadcaster.closeActivity(WeltatraGameQuestionActivity.this, flag);
                    }
                }else if(questionInfo.getStatus().equals("2")){
                    // Status "2" is a wrong answer. Answers one to five show a toast with the
                    // running count, the sixth hides the input, and the field is cleared each
                    // time.
                    wrongAnswerCount++;
                    if(wrongAnswerCount > 5){
                        answerLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }else{
                        ActivityHelper.showToast(String.format(ActivityHelper.getString(ActivityHelper
                                .getStringResId("niustring_account_error_times")),wrongAnswerCount + ""));
                    }
                    answerInput.setText("");
                }else{
                    // Any other status shows the server message and changes nothing else.
                    ActivityHelper.showToast(questionInfo.getMessage());
                }
            }
        }
    });
    
    /**
     * Without a network this returns with no feedback. Otherwise it posts qid and qan to the
     * answer URL along with RequestParamBuilder's query string; success is forwarded as code 143
     * and errors are ignored.
     */
    private void submitAnswer(String problemId,String problemAnswer){
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("qid", problemId));
        params.add(new BasicNameValuePair("qan", problemAnswer));
        new PostRequest(ApiUrls.getInstance().getProblemAnswerUrl(), params,
                RequestParamBuilder.buildQueryString(),  new HttpTask.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Message message = handler.obtainMessage();
                        message.what = 143;
                        message.obj = result;
                        // An empty Bundle is attached; onMessage reads only what and obj.
                        Bundle bundle = new Bundle();
                        message .setData(bundle);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }
    
    /**
     * Must run before initViews, because initQuestionViews puts safetyText into answerTip.
     */
    private void initSafetyText() {
        Intent intent = getIntent();
        if(ValidationUtil.isNotNull(intent)){
            if(intent.hasExtra("WELTATRA_TYPE")){
                actionType = intent.getStringExtra("WELTATRA_TYPE");
            }
        }
        if(actionType.equals("1")){
            // Type "1" uses the safety-time string with no arguments, and every other type fills
            // the safety level into the safety-level string.
            safetyText = String.format(ActivityHelper
                    .getString(ActivityHelper
                            .getStringResId("niustring_account_safety_time")));
        }else{
            safetyText = String.format(ActivityHelper
                    .getString(ActivityHelper
                            .getStringResId("niustring_account_safety_level")), AccountManager.getInstance().getSafetyLevel());
        }
    }
    
    private void initQuestionViews() {
        answerLayout = findView(LinearLayout.class,
                ActivityHelper
                        .getIdResId("niuviewid_lin_input_answer"));
        errorLayout = findView(LinearLayout.class,
                ActivityHelper
                        .getIdResId("niuviewid_lin_input_answer_error"));
        answerTip = findView(TextView.class,
                ActivityHelper
                .getIdResId("niuviewid_txv_input_answer_tip"));
        questionView = findView(TextView.class,
                ActivityHelper.getIdResId("niuviewid_txv_question"));
        answerInput = findView(EditText.class,
                ActivityHelper.getIdResId("niuviewid_edt_input_answer"));
        submitButton = findView(Button.class,
                ActivityHelper
                        .getIdResId("niuviewid_btn_submit_answer"));
        logoutButton = findView(Button.class,
                ActivityHelper.getIdResId("niuviewid_btn_logout"));
        getQuestionButton = findView(Button.class, ActivityHelper
                .getIdResId("niuviewid_btn_get_question"));

        // All three buttons route to onClick, which tells them apart by comparing resource ids
        // looked up by name.
        setClickListeners(this, ActivityHelper
                .getIdResId("niuviewid_btn_submit_answer"),
                ActivityHelper.getIdResId("niuviewid_btn_logout"),ActivityHelper
                .getIdResId("niuviewid_btn_get_question"));
        // The tip goes through Html.fromHtml, so any markup in the string resource is shown
        // styled.
        answerTip.setText(Html.fromHtml(safetyText));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int componentId = view.getId();

        if (ActivityHelper.getIdResId("niuviewid_btn_submit_answer") == componentId) {
            validateAndSubmit();
        } else if (ActivityHelper.getIdResId("niuviewid_btn_logout") == componentId) {
            // The pending flag is cleared before logout starts. The logout result is ignored
            // because the listener is empty.
            AccountManager.getInstance().setQuestionPending(false);
            WeltatraGame.getInstance().logout(this, new OnProcessListener() {

                @Override
                public void finishProcess(int code, Bundle args) {

                }
            });
        } else if (ActivityHelper.getIdResId("niuviewid_btn_get_question") == componentId) {
            // A retry clears the question and hides the button; a failed fetch through onError
            // shows the button again.
            questionView.setText("");
            getQuestionButton.setVisibility(View.GONE);
            fetchQuestion();
        }
    }

    private void validateAndSubmit() {
        // Trimmed, so an answer made only of spaces counts as empty and is not sent.
        String answer = answerInput.getText().toString().trim();

        // no question loaded yet, nothing to answer
        if(ValidationUtil.isEmpty(answer) || currentQuestion == null){
            return;
        }
        submitAnswer(currentQuestion.getQuestionId(),answer);
    }
    private void fetchQuestion(){
        // Without a network this returns silently. After a retry tap, that leaves the question
        // text empty and the retry button hidden.
        if(!NetworkUtil.isNetworkAvailable(this)){
            return;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends an empty parameter list with RequestParamBuilder's query string, and a success is
        // forwarded as code 142.
        new GetRequest(ApiUrls.getInstance().getProblemsUrl(), params,
                RequestParamBuilder.buildQueryString(), new HttpTask.ResultCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Message message = handler.obtainMessage();
                        message.what = 142;
                        message.obj = result;
                        Bundle bundle = new Bundle();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError() {
                        // Runs on the UI thread that started the request; the retry button shows.
                        questionView.setText(ActivityHelper.getStringResId("niustring_account_noqa_data"));
                        getQuestionButton.setVisibility(View.VISIBLE);
                    }
                });
    }
    /**
     * Leaving super uncalled means this screen leaves, within this class, only through
     * closeActivity after an accepted answer.
     */
    @Override
    public void onBackPressed() {
        // 不响应返回按钮
    }

    @Override
    protected void initViews() {
        initQuestionViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_verify_question"));
        initSafetyText();
        initViews();
        fetchQuestion();
        // The pending flag is set after the first fetch has been started, and it is cleared again
        // by an accepted answer or by logout.
        AccountManager.getInstance().setQuestionPending(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports every resume to ActivityBroadcaster, the same helper that closeActivity uses
        // after a correct answer.
        ActivityBroadcaster.onActivityResumed(this);
    }
}
