/*
 * Joins the blocks whose type is "text" into one styled string, parsing each block's markup with
 * MessageParserUtils, and shows the result. Blocks of any other type are skipped.
 */
package com.dordavel.channel.plugin.android.view.layout.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dordavel.channel.plugin.android.model.rest.Block;
import com.dordavel.channel.plugin.android.util.message.MessageParserUtils;

import java.util.List;

/**
 * A message's text: its text blocks, one paragraph each, ending in "…" past the line limit.
 */
public class TextMessageView extends AppCompatTextView {

    public TextMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The "…" appears only once a line limit such as maxLines is set on the view.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setBlocks(List<Block> blocks) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Block block : blocks) {
            if ("text".equals(block.getType())) {
                // The newline goes only between paragraphs. For example, the blocks text "A",
                // image, text "B" show as "A\nB", with no leading line break.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(MessageParserUtils.parseText(block.getValue()));
            }
        }
        setText(text);
    }
}
