/*
 * Builds a file browsing settings screen from three groups: hidden-file settings taken from an
 * array resource, a single-choice list of sort key (name, type, size, modified time) and a
 * single-choice list of sort direction. The stored sort type and direction are read from
 * MessageUtils2, and the row that matches each one is marked by setting its mDesc to "true". Each
 * choice list gets its own click listener, and both listeners are constructed with this activity.
 * The groups are added with addView in this order: hidden files, order by, direction.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class FileBrowseringSettingsActivity extends AbsSettingsActivity {
    
    /**
     * These are the stored sort-type values, kept parallel to ORDER_TYPE_NAME_INDEX. Position i
     * connects a stored value to its label. For example, a stored value of 2 maps to em_size.
     */
    public static final int[] ORDER_TYPE_INDEX = {
            0,
            1,
            2,
            3
    };
    
    /**
     * These are the stored direction values, parallel to ORDER_DIRECTION_NAME_INDEX: 0 is
     * ascending and 1 is descending.
     */
    public static final int[] ORDER_DIRECTION_INDEX = {
            0,
            1
    };
    
    public static final int[] ORDER_TYPE_NAME_INDEX = {
            R.string.em_name,
            R.string.em_type,
            R.string.em_size,
            R.string.em_modified_time
    };
    public static final int[] ORDER_DIRECTION_NAME_INDEX = {
            R.string.em_ascending,
            R.string.em_descending
    };
    
    private SettingsController settingsController;
    
    private int sortType;
    
    private int sortDirection; 
    
    /** The selected position in type list. */
    int selectedTypeIndex;

    /** The selected position in direction list. */
    int selectedDirectionIndex;
    
    /**
     * setting list for list view showing.
     */
    List typeSettingList;
    List directionSettingList;
    private List hiddenFilesSettingList;
    
    /**
     * ListContainer with listView.
     */
    IosLikeListContainer orderTypeContainer;
    IosLikeListContainer orderDirectionContainer;
    private IosLikeListContainer hiddenFilesContainer;

    @Override
    protected final void a() {
        //set title
        int title = R.string.em_file_browse_setting;
        setTitle(getResources().getString(title));

        //get data
        SettingsController.reload();
        // reload is called first, and then the controller is fetched with the top and end array
        // resources. Only its hidden-files list is used here.
        this.settingsController = SettingsController.getInstance(FileBrowseringSettingsActivity.this,
                R.array.settings_main_top, R.array.settings_end);
        this.hiddenFilesContainer= new IosLikeListContainer(FileBrowseringSettingsActivity.this);
        this.hiddenFilesSettingList = this.settingsController.getSettingInfoList(R.array.settings_show_hidden_files);
        this.hiddenFilesContainer.genListView(this.hiddenFilesSettingList);
        this.addView(this.hiddenFilesContainer);

        this.sortType  =  MessageUtils2.getOrderType(FileBrowseringSettingsActivity.this);
        
        //order type
        this.orderTypeContainer = new IosLikeListContainer(FileBrowseringSettingsActivity.this);
        this.typeSettingList = new ArrayList();
        for(int i = 0 ; i < ORDER_TYPE_NAME_INDEX.length; i++){
            // The parentheses make this integer addition of the string resource id and the row
            // index, which is then turned into a string, not string concatenation. Every row
            // starts with mDesc set to "false".
            CommonSettingInfo settingInfo = new CommonSettingInfo(""
                                              + (ORDER_TYPE_NAME_INDEX[i] + i),
                                                4,
                                                null,
                                                getString(ORDER_TYPE_NAME_INDEX[i]),
                                                "false",
                                                null);
            // If the stored type matches none of the values, no row is marked and
            // selectedTypeIndex keeps its default of 0. With a stored type of 3, row 3
            // (em_modified_time) is marked and selectedTypeIndex becomes 3.
            if(this.sortType == ORDER_TYPE_INDEX[i]){
                this.selectedTypeIndex = i;
                settingInfo.mDesc = "true";
            }
            this.typeSettingList.add(settingInfo);
        }
        this.orderTypeContainer.genListView(typeSettingList);
        //add click listener
        this.orderTypeContainer.getListView().setOnItemClickListener(new BrowseOptionClickListener(this));
        
        
        this.orderTypeContainer.setTitle(getResources().getString(
                R.string.em_order_by));
        
        //add to the list
        this.addView(orderTypeContainer);
        
        this.sortDirection = MessageUtils2.getOrderDirection(this);
        
        //0 for ascending  1 for descending
        this.orderDirectionContainer = new IosLikeListContainer(FileBrowseringSettingsActivity.this);
        
        //order direction 
        this.directionSettingList = new ArrayList();
        for(int i = 0 ; i < ORDER_DIRECTION_INDEX.length; i++){
            
            // The ids and markers are built the same way as for the type rows. A stored direction
            // of 1 marks the descending row and sets selectedDirectionIndex to 1.
            CommonSettingInfo settingInfo = new CommonSettingInfo(""
                                                  + (ORDER_DIRECTION_NAME_INDEX[i] + i),
                                                  4,
                                                  null,
                                                  getString(ORDER_DIRECTION_NAME_INDEX[i]),
                                                  "false",
                                                  null);
            if(this.sortDirection == ORDER_TYPE_INDEX[i]){
                this.selectedDirectionIndex = i;
                settingInfo.mDesc = "true";
            }
            this.directionSettingList.add(settingInfo);
        }
        this.orderDirectionContainer.genListView(this.directionSettingList);
        //add click listener
        this.orderDirectionContainer.getListView().setOnItemClickListener(new BrowseSecondaryClickListener(this));
        
        this.orderDirectionContainer.setTitle(getResources().getString(
                R.string.em_order));
        
        //add to the list
        this.addView(orderDirectionContainer);
        
    }

}
