package com.prisavik.sqledge.helper;

import org.eclipse.swt.graphics.Image;

//
// This class represents each stacked item that is displayed.
// It stores the name, description, icon and listener of the item.
public class ItemInfo 
{
  /**
   * The constructor always overwrites these defaults. It stores its arguments as given, nulls
   * included, and the class has no setters.
   */
  private String      description =new String();
  private Image       image       =null;
  private String name		       = "";

  private PopupBarListener  type = null;

  public ItemInfo(String title, String desc,Image img,PopupBarListener t) 
  {
    description = desc;
    image       = img;
    type        = t;
    name = title;
  }

  public final String getName() 
  {
    return name;
  }

  public final Image getImage() 
  {
    return image;
  }
  
  public final PopupBarListener getType() {
    return type;
  }
  
  public final  String getDescription(){
    return description;
  }
}
