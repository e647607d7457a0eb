/*
 * Two public text fields with no behaviour; Global.vodCategoryDetail holds the one currently
 * shown.
 */
package tv.quavivan.pro.Models;

/**
 * One category of a section (live, movies or series), from the panel's get_*_categories reply:
 * category_id and category_name. The screens also add their own entries such as "Favorites".
 */
public class VodCategoryDetail {
    public String categoryId;
    public String categoryName;
}
