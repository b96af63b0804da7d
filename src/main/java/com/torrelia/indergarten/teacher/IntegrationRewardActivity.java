/*
 * A screen type with no code beyond what BaseTitleActivity provides.
 */
package com.torrelia.indergarten.teacher;

import com.torrelia.core.activity.BaseTitleActivity;

public class IntegrationRewardActivity extends BaseTitleActivity {

}
