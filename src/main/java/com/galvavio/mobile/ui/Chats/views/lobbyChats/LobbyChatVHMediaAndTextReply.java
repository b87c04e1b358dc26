/*
 * Binds a lobby chat row that shows a message together with the reply it answers: the reply's
 * first media image and caption, the message text and the reply's name as a title. Views are
 * looked up once in the constructor and refilled on each bind.
 */
package com.galvavio.mobile.ui.Chats.views.lobbyChats;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavio.mobile.ui.Chats.models.ChatReportItem;
import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;

public class LobbyChatVHMediaAndTextReply extends LobbyChatViewModel
{
    private TextView ContentReply, titleReply;
    public TextView content;
    private ImageView     media, play;

    public LobbyChatVHMediaAndTextReply(View itemView) {
        super(itemView);

        content =  itemView.findViewById(R.id.content);
        titleReply =  itemView.findViewById(R.id.titleReply);
        ContentReply =  itemView.findViewById(R.id.ContentReply);
        media =  itemView.findViewById(R.id.media1);
        play =  itemView.findViewById(R.id.play);
    }

    /**
     * Nothing needs to happen here when scrolling stops, since the image is loaded when the row is
     * bound.
     */
    @Override
    public void onScrollStateIdle()
    {

    }
    @Override
    public void setViewResources(Item lobbyItem,
                                 HomePageFragmentHandler homePageFragmentHandler)
    {
        // The base class binds first; the cast below then requires the item to be a
        // ChatReportItem, or it throws ClassCastException.
        super.setViewResources(lobbyItem, homePageFragmentHandler);
        ChatReportItem chatReportItem = (ChatReportItem) lobbyItem;
        // Only the reply's first media is shown. With zero media, the image and caption are left
        // unchanged rather than cleared.
        if(chatReportItem.getReply().getNumberOfMedias()>0)
        {
            // media type 2 shows its thumbnail instead of the link
            if(chatReportItem.getReply().getChatMedia(0).getMediaTypeId()==2)
                    Glide.with(media).load(chatReportItem.getReply().getChatMedia(0).getThumbnail()).into(media);
            else
                    Glide.with(media).load(chatReportItem.getReply().getChatMedia(0).getLink1()).into(media);

            ContentReply.setText(chatReportItem.getReply().getChatMedia(0).getMediaContent());
        }
        content.setText(chatReportItem.getMessageContent());

        String name="";
        // The title stays empty unless the reply has a non-empty name. When it does, the title
        // shows the reply's name.
        if(chatReportItem.getReply().getName()!=null && !chatReportItem.getReply().getName().isEmpty())
            name = chatReportItem.getReply().getName();
        titleReply.setText(name);

    }

    public ChatReportItem getChatReportItem()
    {
        // Same cast as in binding, so it also fails if the bound item is not a ChatReportItem.
        return ((ChatReportItem) lobbyItem);
    }

    public String stripHtml(String html)
    {
        // Legacy mode turns markup into plain text, so "<b>Hi</b> &amp; bye" becomes "Hi & bye".
        return Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
