/*
 * Parses one model file before the jME game starts and closes the stream even if parsing fails; on
 * init it builds the model's node at quarter scale under the root.
 */
package dratania;

import com.jme.app.SimpleGame;
import com.jme.scene.Node;

import java.io.FileInputStream;
import java.io.IOException;

import util.LittleEndianDataInputStream;

public class MDXTest extends SimpleGame
{
	DrataNia reader = new DrataNia();

	public static void main(String[] args) throws IOException
	{
		MDXTest app = new MDXTest();
		FileInputStream in = new FileInputStream("Units/Human/HeroArchMage/HeroArchMage.mdx");
		try
		{
			app.reader.read(new LittleEndianDataInputStream(in));
		}
		finally
		{
			in.close();
		}
		app.setDialogBehaviour(2);
		app.start();
	}

	protected void simpleInitGame()
	{
		// The parse in main runs before start, so the lists are filled here.
		Node node = reader.makeNode();
		node.setLocalScale(0.25f);
		rootNode.attachChild(node);
	}
}
