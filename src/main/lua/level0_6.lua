-- Folder 0, level 6: 1 electron(s), target zone left.
level{ground = "L_Ground3.png", scale = 1.3, target = {1, 133, 228}, score = {2, 14, 28, 56, 5, 6}, clouds = 2,
	{3, 5.79, 2.01, -0.59, 0.54}}
