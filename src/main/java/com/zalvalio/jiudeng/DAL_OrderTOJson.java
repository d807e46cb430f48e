/*
 * Stores the cart items chosen for checkout as Model.OrderTOJson rows through DbModel.
 */
package com.zalvalio.jiudeng;

import Fast.SQLite.DbModel;

import android.content.Context;

import java.util.List;

public class DAL_OrderTOJson extends DbModel<Model.OrderTOJson> {

    public DAL_OrderTOJson(Context context) {
        super(context);
    }

    public void SaveCartToJson(List<Model.CartList.Info> infos){
        //删除以前的数据
        deleteWhere("id>0");
        // Old rows are removed first with deleteWhere("id>0"), so only the latest selection
        // remains; ids restart at 1 and count checked items only, so chk values 1,0,1 give ids 1
        // and 2.
        int i=1;
        for(Model.CartList.Info info:infos){
            if(info.chk==1){
                Model.OrderTOJson model=new Model.OrderTOJson();
                model.id=i;
                model.商品编号=info.编号;
                model.数量=info.数量;
                model.单价=info.本站价;
                model.编号=info.编号;
                model.品名=info.品名;
                model.单位=info.单位;
                model.本站价=info.本站价;
                model.三团价=info.三团价;
                model.图片路径=info.图片路径;
                model.url=info.url;
                model.是否收藏=info.是否收藏;
                save(model);
                i++;
            }
        }
    }
}
