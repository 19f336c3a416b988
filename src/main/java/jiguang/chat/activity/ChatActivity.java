/*
 * Opens a single conversation from the intent extras, lists its stored messages as plain text and
 * sends typed text through JMessageClient. A sent line is added to the list, and the input
 * cleared, only after the send callback reports status 0. Other codes, and a missing conversation,
 * go to HandleResponseCode.
 */
package jiguang.chat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import jiguang.chat.R;
import jiguang.chat.utils.HandleResponseCode;

/**
 * The single chat with the user the extras name: "conv_title", "targetId", "targetAppKey".
 * Shows the conversation's messages and sends what the user types.
 */
public class ChatActivity extends AppCompatActivity {

    private Conversation mConv;
    private ArrayAdapter<String> mAdapter;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ((TextView) findViewById(R.id.chat_title)).setText(getIntent().getStringExtra("conv_title"));
        mConv = Conversation.createSingleConversation(getIntent().getStringExtra("targetId"),
                getIntent().getStringExtra("targetAppKey"));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.chat_list)).setAdapter(mAdapter);
        if (mConv != null) {
            for (Message message : mConv.getAllMessage()) {
                // Each stored message is shown by its text, so the cast expects every message to
                // carry text content.
                mAdapter.add(((TextContent) message.getContent()).getText());
            }
        }
        mInput = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        final String text = mInput.getText().toString();
        // Blank or whitespace-only input is dropped, but non-blank text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (mConv == null) {
            // 871300: the IM code for "not signed in"
            HandleResponseCode.onHandle(this, 871300, false);
            return;
        }
        Message message = mConv.createSendTextMessage(text);
        // The text is captured so the callback can list it once the send completes.
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                if (status == 0) {
                    mAdapter.add(text);
                    mInput.setText("");
                } else {
                    // A failed send leaves the text in the input for another try.
                    HandleResponseCode.onHandle(ChatActivity.this, status, false);
                }
            }
        });
        JMessageClient.sendMessage(message);
    }
}
