/*
 * Builds the script-visible object named terminal and binds each of its methods to a call on the
 * given ITerminal, which every Behaviour closes over. Each behaviour reads its arguments by
 * position from the call block and converts them from script variants to Java types. Queries hand
 * their answer back through the runtime context's returnValue. The finished declaration is
 * returned to the caller once all methods are added.
 */
package org.evmeno.algoidterminal;

import fr.cyann.al.ast.Block;
import fr.cyann.al.ast.declaration.ObjectDeclaration;
import fr.cyann.al.data.MutableVariant;
import fr.cyann.al.factory.FactoryUtils;
import fr.cyann.al.visitor.RuntimeContext;
import fr.cyann.algoide.plugin.ApplicationContext;
import fr.cyann.jasi.builder.ASTBuilder;

import java.awt.Color;
import java.lang.reflect.Field;

public class TerminalObjectBuilder {
        
    public static ObjectDeclaration<RuntimeContext> build(final ITerminal terminal, ApplicationContext appContext, ASTBuilder builder) {
        
        ObjectDeclaration<RuntimeContext> decl = FactoryUtils.createObject(builder, "terminal");
        
        FactoryUtils.addMethod(decl, "write", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                // Index 0 is the first declared parameter, text.
                MutableVariant mv = FactoryUtils.getParam(block, 0);
                terminal.write(mv.getString());
            }
        }, new String[]{"text"});
        
        FactoryUtils.addMethod(decl, "writeLine", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                MutableVariant mv = FactoryUtils.getParam(block, 0);
                // A null text writes only a line break instead of a string.
                if (mv.isNull()) {
                    terminal.writeLine();
                } else {
                    terminal.writeLine(mv.getString());
                }
            }
        }, new String[]{"text"});
        
        FactoryUtils.addMethod(decl, "clean", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                terminal.clean();
            }
        }, new String[0]);
        
        FactoryUtils.addMethod(decl, "setForegroundRGB", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                // Components go to the float constructor of Color, so each must be between 0.0 and
                // 1.0, for example 1, 0, 0 for red. Color throws IllegalArgumentException for
                // values outside that range.
                float red = (float) FactoryUtils.getParam(block, 0).getNumber();
                float green = (float) FactoryUtils.getParam(block, 1).getNumber();
                float blue = (float) FactoryUtils.getParam(block, 2).getNumber();
                // getRGB also fills the top byte with full alpha; paint builds its Color from the
                // int and ignores that byte.
                terminal.setForeground(new Color(red, green, blue).getRGB());
            }
        }, new String[]{"red", "green", "blue"});
        
        FactoryUtils.addMethod(decl, "setForeground", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                String name = FactoryUtils.getParam(block, 0).getString();
                Color color;
                try {
                    // Looks up a public static field of java.awt.Color by the lower-cased name, so
                    // Red and RED both give Color.RED. An unknown name, or any other failure in
                    // the lookup, falls back to white.
                    Field field = Color.class.getField(name.toLowerCase());
                    color = (Color) field.get(null);
                } catch (Exception e) {
                    color = Color.WHITE;
                }
                terminal.setForeground(color.getRGB());
            }
        }, new String[]{"colorName"});
        
        FactoryUtils.addMethod(decl, "setCursorPosition", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                // The cast truncates toward zero, so 3.9 becomes 3; the terminal ignores positions
                // outside the grid.
                int x = (int) FactoryUtils.getParam(block, 0).getNumber();
                int y = (int) FactoryUtils.getParam(block, 1).getNumber();
                terminal.setCursorPosition(x, y);
            }
        }, new String[]{"x", "y"});
        
        FactoryUtils.addMethod(decl, "getWidth", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                // The size is in characters, not pixels.
                context.returnValue(new MutableVariant(terminal.getTerminalWidth()));
            }
        }, new String[0]);
        
        FactoryUtils.addMethod(decl, "getHeight", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                context.returnValue(new MutableVariant(terminal.getTerminalHeight()));
            }
        }, new String[0]);
        
        FactoryUtils.addMethod(decl, "available", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                context.returnValue(new MutableVariant(terminal.available()));
            }
        }, new String[0]);
        
        FactoryUtils.addMethod(decl, "readKeyCode", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                // With the Terminal panel, this is -1 when no tracked key is held.
                context.returnValue(new MutableVariant(terminal.readKeyCode()));
            }
        }, new String[0]);
        
        FactoryUtils.addMethod(decl, "readCharacter", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                // Waits for the next typed character; an interrupted wait returns no value.
                try {
                    // The character is handed back as a one-character string.
                    context.returnValue(new MutableVariant(String.valueOf(terminal.readCharacter())));
                } catch (InterruptedException e) {
                }
            }
        }, new String[0]);
        
        FactoryUtils.addMethod(decl, "cleanInputBuffer", new FactoryUtils.Behaviour() {
            @Override
            public void visite(Block<RuntimeContext> block, RuntimeContext context) {
                // Discards queued key events, so the next readCharacter waits for a fresh key.
                terminal.cleanInputBuffer();
            }
        }, new String[0]);
        
        return decl;
    }
    
}
