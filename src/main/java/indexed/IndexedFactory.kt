/*
 * Feeds the app-context supplier and an index to Factory, so its product is the list [context,
 * index].
 */
package indexed

import app.AppContext
import di.Factory

class IndexedFactory(appContext: AppContext, index: Int) : Factory(appContext, index)
