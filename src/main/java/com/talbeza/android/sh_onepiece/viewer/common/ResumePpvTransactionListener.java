/*
 * Receives the result of a PPV rental-right lookup as a status code and a list of rental rights.
 * It has no constructor, so the database manager and purchase contents manager it carries must be
 * assigned to its public fields directly.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRentalRight;

import java.util.List;

public final class ResumePpvTransactionListener
  implements PpvManager.GetPpvRentalRightListener
{
  public MGDatabaseManager databaseManager;
  public MGPurchaseContentsManager purchaseContentsManager;

  @Override
  public void onGetPpvRentalRight(int paramInt, List<PpvRentalRight> paramList)
  {
    MGDatabaseManager databaseManager = this.databaseManager;
    MGPurchaseContentsManager purchaseContentsManager = this.purchaseContentsManager;
  }
}
