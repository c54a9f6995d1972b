package unnamed;

public class NearestWikipediaArticleItem extends DataField {

	public NearestWikipediaArticleItem() 
	{
		super( "nearestWikipediaArticle", 604 );
	} 
    
	/** Lazily created chart of this data field. */
	StatusPanel articleProvider;

    /**
     * @return A display and managing class for the graphical
     * content of this data field, if applicable.
     */
    @Override
    public ChildContainer getChart() {
        // Created on the first request and reused afterwards, so every caller gets the same panel.
        if ( articleProvider == null ) articleProvider = new StatusPanel();
        return articleProvider;
    }
}
